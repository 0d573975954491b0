/*
 * Sets the shared showDevicePicker flag to true when invoked as a no-argument callback.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

internal class DevicePickerOpenAction(private val showDevicePicker: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showDevicePicker.value = true
    }
}
