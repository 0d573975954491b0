/*
 * Callback that, on each call, passes its held flag state and true to setShowLogoutConfirm.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.runtime.MutableState

internal class ShowLogoutConfirmAction(
    private val showLogoutConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowLogoutConfirm(showLogoutConfirm, true)
    }
}
