/*
 * Resets the office selection when invoked as a no-argument callback.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office

internal class OfficeClearAction(
    private val selectedOffice: MutableState<Office?>, private val selectedDevice: MutableState<DeviceAssignment?>
) : () -> Unit {
    override operator fun invoke() {
        selectedOffice.value = null
        // The device selection is cleared in the same call, so after invoking both states are null
        // together.
        selectedDevice.value = null
    }
}
