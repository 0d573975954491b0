/*
 * Stores the fetched active device assignments in the view model; on failure the previous value
 * stays.
 */
package pro.daltevel.mps.ui.tasks

internal class DeviceAssignmentsLoader(private val viewModel: TasksViewModel) {
    suspend fun load() {
        try { viewModel._deviceAssignments.value = viewModel.taskRepository.fetchActiveDeviceAssignments() } catch (_: Exception) {}
    }
}
