/*
 * Resets both the selected client and the selected device to null when invoked, as a no-argument
 * callback.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

import pro.daltevel.mps.data.model.Client
import pro.daltevel.mps.data.model.DeviceAssignment

internal class ClearSelectionAction(
    private val selectedClient: MutableState<Client?>,
    private val selectedDevice: MutableState<DeviceAssignment?>,
) : () -> Unit {
    override fun invoke() {
        selectedClient.value = null
        // The device is cleared together with the client, so neither keeps a value after a clear.
        selectedDevice.value = null
    }

}
