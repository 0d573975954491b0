/*
 * Renders one device assignment as a full-width row: a text column with the display name, plus the
 * client name and device number when present, followed by a check icon only while the row is
 * selected. The row has no click handling of its own, so selection state and any tap handling come
 * from the caller.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.ui.theme.BrandNavy

@Composable
internal fun DevicePickerRow(isSelected: Boolean, assignment: DeviceAssignment) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f makes the column take only the width left after the icon is measured, so long
        // text cannot push the 20dp check mark out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                assignment.displayName,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
            )
            // The line is left out whenever client or clientName is null; the 2dp spacing then
            // applies only between lines that are actually shown.
            assignment.client?.clientName?.let { name ->
                Text(
                    name,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Номер устройства под основным названием.
            assignment.device?.displayNumber?.let { num ->
                Text(
                    num,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                )
            }
        }
        // When unselected, the icon is left out rather than hidden, so the text gets the full
        // width; a null contentDescription gives screen readers no label for the selected state.
        if (isSelected) {
            // CheckCircle в navy бренда.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = BrandNavy,
            )
        }
    }
}
