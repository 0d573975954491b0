/*
 * Shows the number of resource levels as a small, muted text label. Only the list's size is read,
 * never its contents.
 */
package pro.daltevel.mps.ui.scanner

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceResourceLevel

// ─── Helpers ──────────────────────────────────────────────────────────────────

@Composable
internal fun ResourceCountLabel(levels: List<DeviceResourceLevel>) {
    // An empty list renders "0" rather than hiding the label.
    Text(
        text = "${levels.size}",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
    )
}
