/*
 * Loads employees into the view model, silently keeping the old value on failure.
 */
package pro.daltevel.mps.ui.tasks

internal class EmployeesLoader(private val viewModel: TasksViewModel) {
    suspend fun load() {
        try { viewModel._employees.value = viewModel.taskRepository.fetchEmployees() } catch (_: Exception) {}
    }
}
