/*
 * Renders one lazy-list row for the client: a fixed-size tinted icon, a 12 dp gap, then a column
 * with a small label above the client name. The row holds no state, so each recomposition draws it
 * from the constructor value. It must be invoked inside a LazyItemScope, because the composable is
 * an extension on that scope.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Business
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Lazy-list row that shows the client name under a small label. The whole name comes from clientName
 * and is never truncated or reformatted here.
 */
internal class ClientNameItem(private val clientName: String) {
    /**
     * The extension receiver means callers write ClientNameItem(name).run { invoke() } or call it
     * from an item block.
     */
    @Composable
    operator fun androidx.compose.foundation.lazy.LazyItemScope.invoke() {
        // Zero horizontal padding leaves the row flush with the list edges; the 8 dp vertical
        // padding spaces it from its neighbours.
        androidx.compose.foundation.layout.Row(androidx.compose.ui.Modifier.padding(
            horizontal = 0.dp, vertical = 8.dp
        ), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start) {
            // A null contentDescription makes accessibility services skip the icon, because the
            // label and name texts describe the row.
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Filled.Business,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(20.dp),
                tint = Color(0xFF9C27B0)
            )
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(12.dp))
            // Top arrangement and Start alignment keep the label and name stacked and left-aligned
            // next to the icon.
            androidx.compose.foundation.layout.Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start) {
                // The label takes its colour from the theme's onSurfaceVariant, so it follows
                // light or dark themes.
                androidx.compose.material3.Text(
                    "Клиент", color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant, style = androidx.compose.material3.MaterialTheme.typography.labelSmall
                )
                // The name has no colour argument, so it uses the default text colour.
                androidx.compose.material3.Text(clientName, style = androidx.compose.material3.MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
