/*
 * Resets the shared error state to null when invoked, discarding any stored error message.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

/** Обработчик сброса текста ошибки. */
internal class CommentSheetClearError(
    private val errorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        errorState.value = null
    }
}
