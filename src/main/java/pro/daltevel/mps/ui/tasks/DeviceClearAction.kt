/*
 * Holds the selected-device state and sets it to null when invoked as a no-argument callback.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState
import pro.daltevel.mps.data.model.DeviceAssignment

internal class DeviceClearAction(private val selectedDevice: MutableState<DeviceAssignment?>) : () -> Unit {
    override operator fun invoke() {
        selectedDevice.value = null
    }
}
