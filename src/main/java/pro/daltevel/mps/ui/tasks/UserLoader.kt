package pro.daltevel.mps.ui.tasks

import kotlinx.coroutines.flow.first

import pro.daltevel.mps.data.model.UserProfile

// Waits for the first non-null user.
internal class UserLoader(private val viewModel: TasksViewModel) {
    /**
     * Result is never null; throws NoSuchElementException if the flow ends without a user.
     */
    suspend fun load(): UserProfile? =
        viewModel.authRepository.currentUser.first { it != null }
}
