/*
 * Renders the inner content of a transition button, swapping the label for a small white spinner
 * while a submission is running.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class TransitionButtonContent(private val isLoading: () -> Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The lambda is read on each call, so the content follows the current loading flag rather
        // than a value captured at construction.
        if (isLoading()) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text("Выполнить", fontWeight = FontWeight.SemiBold)
        }
    }
}
