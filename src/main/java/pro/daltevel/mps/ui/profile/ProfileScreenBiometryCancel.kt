/*
 * Function object that only resets the shared biometry toggle state to off, leaving the repository
 * unchanged.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.runtime.MutableState

/** Cancels biometry and disables the toggle. */
internal class ProfileScreenBiometryCancel(private val biometryEnabled: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setBiometryEnabledState(biometryEnabled, false)
    }
}
