/*
 * Fetches task types into the view model; a failure is logged and leaves the previous value.
 */
package pro.daltevel.mps.ui.tasks

import android.util.Log

internal class TaskTypesLoader(private val viewModel: TasksViewModel) {
    suspend fun load() {
        try { viewModel._taskTypes.value = viewModel.taskRepository.fetchTaskTypes() }
        catch (e: Exception) { Log.e("TasksVM", "fetchTaskTypes failed", e) }
    }
}
