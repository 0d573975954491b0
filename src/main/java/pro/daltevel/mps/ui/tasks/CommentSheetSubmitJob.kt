/*
 * Sends the current comment with an empty file list to completeTask when forFinish is set,
 * otherwise to addComment. Success calls onDismiss, while any Exception becomes error text
 * instead.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState
import pro.daltevel.mps.data.model.FileDescriptor
import pro.daltevel.mps.data.model.DaltevelTask

/** Фоновое выполнение отправки/завершения задачи из bottom sheet. */
internal class CommentSheetSubmitJob(
    private val forFinish: Boolean,
    private val vm: TasksViewModel,
    private val task: DaltevelTask,
    private val onDismiss: () -> Unit,
    private val commentState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val isLoadingState: MutableState<Boolean>
) {
    suspend fun run() {
        try {
            if (forFinish) {
                vm.completeTask(task.id, commentState.value, emptyList<FileDescriptor>())
            } else {
                vm.addComment(task.id, commentState.value, emptyList<FileDescriptor>())
            }
            onDismiss()
        } catch (e: Exception) {
            // Falls back to fixed text matching the action when the exception has no localized
            // message.
            errorState.value = e.localizedMessage ?: if (forFinish) "Не удалось завершить задачу" else "Не удалось отправить комментарий"
        }
        // Reached after both paths, so the spinner also stops after a failure.
        isLoadingState.value = false
    }
}
