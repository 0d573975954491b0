package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MonitoringDeviceSheetItem(
    private val effectiveTaskCounts: TaskCounts
) {
    /**
     * This is an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Task counts section
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // The shown text is whatever TaskCounts.toString returns.
                Text(text = effectiveTaskCounts.toString())
            }
        }
    }
}
