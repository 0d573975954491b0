package pro.daltevel.mps.ui.tasks

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

import pro.daltevel.mps.data.model.UserProfile

// Starts the first load once a user is known and nothing is loaded or loading yet.
internal class InitUserCollector(private val viewModel: TasksViewModel) : FlowCollector<UserProfile?> {
    override suspend fun emit(user: UserProfile?) {
        Log.e("TasksVM", "INIT: user=${user?.id}, tasksEmpty=${viewModel._tasks.value.isEmpty()}, loading=${viewModel._isLoading.value}")
        // An empty load result lets a later user emission start another load; an in-flight load
        // blocks duplicates.
        if (user != null && viewModel._tasks.value.isEmpty() && !viewModel._isLoading.value) {
            viewModel.loadTasks()
        }
    }
}
