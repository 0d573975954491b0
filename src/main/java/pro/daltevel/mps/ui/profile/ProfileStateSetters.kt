package pro.daltevel.mps.ui.profile

import androidx.compose.runtime.MutableState

/** Writes the biometry switch state (used by the toggle, confirm and cancel handlers). */
internal fun setBiometryEnabledState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Shows or hides the change-PIN dialog. */
internal fun setShowChangePinState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Shows or hides the logout confirmation dialog. */
internal fun setShowLogoutConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
