/*
 * Shows a create-task button's label, or a spinner in its place while the shared loading flag is
 * true.
 */
package pro.daltevel.mps.ui.scanner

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

@Composable
internal fun RowScope.CreateTaskButtonContent(isLoading: MutableState<Boolean>) {
    // Reading the state's value here makes this composable recompose whenever the flag is flipped
    // elsewhere.
    if (isLoading.value) {
        // Sized at 20 dp with a 2 dp stroke so it fits inside the row.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        Text("Создать", fontWeight = FontWeight.SemiBold)
    }
}
