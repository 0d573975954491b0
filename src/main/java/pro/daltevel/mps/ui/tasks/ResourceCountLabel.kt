/*
 * Shows how many resource level entries the list holds as a small muted label. Only the list's
 * size is read, never the entries themselves, so an empty list shows "0".
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import pro.daltevel.mps.data.model.DeviceResourceLevel

// ─── Resources ───────────────────────────────────────────────────────────────

@Composable
internal fun ResourceCountLabel(resourceLevels: List<DeviceResourceLevel>) {
    // The count is turned into text with no formatting or pluralisation.
    Text(
        text = "${resourceLevels.size}",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
    )
}
