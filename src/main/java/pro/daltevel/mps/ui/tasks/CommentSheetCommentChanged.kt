/*
 * Writes each new comment text into the shared comment state, which the submit job later reads.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

/** Обработчик изменения текста комментария. */
internal class CommentSheetCommentChanged(
    private val commentState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        commentState.value = value
    }
}
