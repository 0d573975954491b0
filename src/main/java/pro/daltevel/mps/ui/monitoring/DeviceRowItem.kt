/*
 * Renders one list row for a device assignment: a printer icon tinted with the brand navy colour,
 * a 12 dp gap, then a text column with a small caption above the device's display name. Because
 * the function extends LazyItemScope, it can only be called inside a lazy list item block, and it
 * reads nothing but displayName from the assignment.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.ui.theme.brandNavy

@Composable
internal fun LazyItemScope.DeviceRow(
    device: DeviceAssignment,
) {
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it and announce only the two texts.
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = brandNavy,
        )
        Spacer(Modifier.width(12.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The caption uses onSurfaceVariant and labelSmall so it reads as secondary to the
            // name below it.
            Text(
                text = "Устройство",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = device.displayName,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
