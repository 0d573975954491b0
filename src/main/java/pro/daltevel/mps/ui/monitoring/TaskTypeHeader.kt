/*
 * Draws a full-width row showing a task type: a tinted icon badge, the type name over a fixed hint
 * line, and a trailing chevron. The caller supplies the accent color, which tints both the icon
 * and its badge background. It has no click handling of its own, so any tap target must come from
 * an enclosing container, such as the Surface in selectedTypeItem.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.ui.components.typeIcon

@Composable
internal fun TaskTypeHeader(
    type: TaskType,
    typeColor: Color,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The badge is 36dp with 8dp inner padding on each side, so the glyph itself gets about 36
        // − 16 = 20dp. The modifier order matters: the background is drawn before the padding, so
        // it fills the full 36dp square.
        Icon(
            imageVector = typeIcon(type.typeEnum),
            contentDescription = null,
            modifier = Modifier
                .size(36.dp)
                .background(typeColor.copy(alpha = 0.12f), RoundedCornerShape(9.dp))
                .padding(8.dp),
            tint = typeColor,
        )

        Spacer(Modifier.width(12.dp))

        Column(horizontalAlignment = Alignment.Start) {
            // If the type has no name, this line shows an empty string and the row stays the same
            // height.
            Text(
                type.name ?: "",
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
            Text(
                "Нажмите чтобы изменить",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // The weighted spacer takes all leftover width, which pins the chevron to the right edge
        // whatever length the name has.
        Spacer(Modifier.weight(1f))
        Icon(
            Icons.Default.ChevronRight,
            null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        )
    }
}
