/*
 * Draws the create button's inside from a shared loading flag, showing a small spinner while it is
 * true and the label text otherwise.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Содержимое кнопки создания — индикатор загрузки или текст.
 */
internal class CreateButtonContent(private val isLoading: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading the state value during composition makes this content redraw whenever the flag
        // changes.
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text("Создать", fontWeight = FontWeight.SemiBold)
        }
    }
}
