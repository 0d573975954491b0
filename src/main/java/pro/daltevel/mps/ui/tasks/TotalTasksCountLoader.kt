package pro.daltevel.mps.ui.tasks

// A failed fetch leaves the count unknown (null).
internal class TotalTasksCountLoader(private val viewModel: TasksViewModel) {
    suspend fun load() {
        // Overwrites any earlier count, so a failure never leaves a stale number.
        viewModel._totalTasksCount.value = try { viewModel.taskRepository.fetchActiveTasksCount() } catch (_: Exception) { null }
    }
}
