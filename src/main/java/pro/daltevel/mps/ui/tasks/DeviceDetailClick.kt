package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel

/**
 * The detail-sheet trigger of a single device row: opens the device-detail sheet and kicks off a coroutine.
 * It loads the three device-specific reads (device data, resource levels and the full assignment record)
 * in a best-effort pass guarded by nested try/catch, so any failure there doesn't crash the sheet.
 * A failure in the first two reads stops the pass; a failed assignment read clears the enriched assignment.
 * Each fetch result goes to its own state variable.
 */
internal fun deviceDetailClick(
    scope: CoroutineScope,
    showDeviceDetail: MutableState<Boolean>,
    vm: TasksViewModel,
    assignment: DeviceAssignment,
    deviceData: MutableState<DeviceData?>,
    deviceResourceLevels: MutableState<List<DeviceResourceLevel>>,
    enrichedAssignment: MutableState<DeviceAssignment?>
): () -> Unit = {
    showDeviceDetail.value = true
    scope.launch {
        // Any failure ends the pass quietly; states not yet written keep their previous value.
        try {
            deviceData.value = vm.fetchDeviceData(assignment.id)
            // Reached only if the device data read succeeds, as the reads run in order.
            deviceResourceLevels.value = vm.fetchDeviceResourceLevels(assignment.id)
            // A failed assignment read stores null rather than an older record and keeps the two
            // results above.
            enrichedAssignment.value = try {
                vm.fetchDeviceAssignment(assignment.id)
            } catch (_: Exception) {
                null
            }
        } catch (_: Exception) {}
    }
}
