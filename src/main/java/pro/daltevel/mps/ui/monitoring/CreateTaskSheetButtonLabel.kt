/*
 * Supplies a button's row content that shows a spinner instead of the "Создать" caption while a
 * shared loading flag is true.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CreateTaskSheetButtonLabel(
    private val isLoading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading the MutableState here subscribes this composable, so it recomposes as soon as
        // the flag changes.
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("Создать", fontWeight = FontWeight.SemiBold)
        }
    }
}
