/*
 * Function object run when biometry is confirmed: it stores the enabled flag in the repository,
 * then turns the shared toggle state on.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.runtime.MutableState
import pro.daltevel.mps.ui.navigation.AuthViewModel

/** Confirms biometry and enables the toggle. */
internal class ProfileScreenBiometryConfirm(
    private val authVM: AuthViewModel,
    private val biometryEnabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Stored before the UI state changes, so the toggle never shows on ahead of the saved
        // setting.
        authVM.authRepository.biometryEnabled = true
        setBiometryEnabledState(biometryEnabled, true)
    }
}
