/*
 * Renders, inside a lazy list item, a tappable card that summarises the currently selected task
 * type: an icon on a tinted tile, the type's name, a hint line and a trailing chevron. The card
 * reads selectedType on each composition, so it appears only while a type is selected and shows
 * nothing when the state is null. The click handler is created once with remember from showForm,
 * so the same action instance is reused across recompositions.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.ui.components.typeIcon

internal class TaskTypeItem(
    private val selectedType: MutableState<TaskType?>,
    private val showForm: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        with(itemScope) {
            // Reading the state value here subscribes this composition to it, so changing
            // selectedType redraws the card; a null value renders nothing.
            val type = selectedType.value
            if (type != null) {
            // The colour is computed once per composition and shared by the icon tint and its 12%
            // alpha background tile.
            val typeColor = typeColor(type)
            Surface(
                // Tapping the selected type reopens the type picker
                onClick = remember { HideFormAction(showForm) },
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With a null contentDescription the icon adds nothing to accessibility
                    // output; the name text beside it identifies the type.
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
                    Column {
                        // A missing name is shown as an empty string instead of failing.
                        Text(
                            type.name ?: "",
                            style = MaterialTheme.typography.bodyMedium
                                .copy(fontWeight = FontWeight.SemiBold),
                        )
                        Text(
                            "Нажмите чтобы изменить",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The weighted spacer takes all leftover row width, which pushes the chevron
                    // to the far edge.
                    Spacer(Modifier.weight(1f))
                    Icon(
                        Icons.Default.ChevronRight,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }
        }
    }

}
