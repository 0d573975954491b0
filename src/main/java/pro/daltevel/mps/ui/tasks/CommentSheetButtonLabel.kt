/*
 * Fills the sheet's confirm button from a shared loading flag, showing a small white spinner while
 * loading and otherwise a label chosen by forFinish. The flag is a MutableState owned elsewhere
 * and also changed by the submit handler.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Контент кнопки подтверждения bottom sheet в состояниях загрузки и показа label. */
@Suppress("FunctionName")
internal class CommentSheetButtonLabel(
    private val forFinish: Boolean,
    private val isLoadingState: MutableState<Boolean>
) {
    @Composable
    fun RowScope.Content() {
        // Reading value during composition subscribes this content to the state, so any change
        // swaps spinner and label.
        if (isLoadingState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            val label = if (forFinish) "Завершить" else "Отправить"
            Text(text = label, fontWeight = FontWeight.SemiBold)
        }
    }
}
