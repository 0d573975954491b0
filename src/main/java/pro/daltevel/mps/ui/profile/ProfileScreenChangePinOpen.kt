/*
 * Function object that sets the shared change-PIN dialog state to true, opening the dialog.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.runtime.MutableState

/**
 * Opens the change-PIN dialog.
 */
internal class ProfileScreenChangePinOpen(private val showChangePin: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowChangePinState(showChangePin, true)
    }
}
