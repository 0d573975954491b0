/*
 * Submits a task transition: it marks loading and clears the old error, then in a coroutine posts
 * an optional comment, runs the transition with the chosen or fallback assignee and closes the
 * dialog. Any exception becomes the error text, and loading is reset afterwards.
 */
package pro.daltevel.mps.ui.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.model.TransitionButton
import pro.daltevel.mps.data.model.TransitionUser

internal class TransitionSubmitAction(
    private val scope: CoroutineScope,
    private val isLoading: (Boolean) -> Unit,
    private val error: (String?) -> Unit,
    private val vm: TasksViewModel,
    private val task: DaltevelTask,
    private val transition: TransitionButton,
    private val onDismiss: () -> Unit,
    private val comment: () -> String,
    private val selectedUser: () -> TransitionUser?,
    private val allowedUsers: () -> List<TransitionUser>,
) : () -> Unit {
    override fun invoke() {
        isLoading(true)
        error(null)
        scope.launch {
            try {
                // A comment of only whitespace trims to empty and is skipped, so no blank comment
                // is posted.
                val commentStr = comment().trim()
                if (commentStr.isNotEmpty()) {
                    vm.addComment(task.id, commentStr, emptyList())
                }
                // Fall back to the first allowed user when none was picked
                val assigneeId =
                    selectedUser()?.id
                        ?: allowedUsers().firstOrNull()?.id
                vm.doTransition(task.id, transition.transitionDto.id, assigneeId)
                // Reached only when both calls returned without throwing; on failure the dialog
                // stays open and shows the message.
                onDismiss()
            } catch (e: Exception) {
                error(e.localizedMessage)
            }
            isLoading(false)
        }
    }
}
