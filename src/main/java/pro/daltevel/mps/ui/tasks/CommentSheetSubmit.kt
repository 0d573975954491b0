/*
 * Handles the confirm tap by setting the loading flag, clearing the old error and launching a
 * CommentSheetSubmitJob in the given scope. invoke returns at once, and the job later resets the
 * flag.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.DaltevelTask

/** Обработчик кнопки отправки/завершения задачи из bottom sheet. */
internal class CommentSheetSubmit(
    private val scope: CoroutineScope,
    private val isLoadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val forFinish: Boolean,
    private val vm: TasksViewModel,
    private val task: DaltevelTask,
    private val onDismiss: () -> Unit,
    private val commentState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Set before launching so the button shows its spinner at once, before the coroutine
        // starts.
        isLoadingState.value = true
        errorState.value = null
        val job = CommentSheetSubmitJob(
            forFinish, vm, task, onDismiss, commentState, errorState, isLoadingState
        )
        scope.launch { job.run() }
    }
}
