/*
 * Adds one lazy-list item that shows the currently selected task type as a rounded, clickable
 * card. The card picks an accent color from the type's enum value and passes it to TaskTypeHeader.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskTypeEnum

internal fun LazyListScope.selectedTypeItem(
    selectedType: MutableState<TaskType?>,
    showForm: MutableState<Boolean>,
) {
    item {
        // Reading the state here means the item recomposes when the selection changes. When it is
        // null, the item still exists but draws nothing.
        val type = selectedType.value
        if (type != null) {
            // INCIDENT and REQUEST each get their own fixed color, and every other enum value
            // falls back to a third, shared color.
            val typeColor = when (type.typeEnum) {
                TaskTypeEnum.INCIDENT -> Color.Red
                TaskTypeEnum.REQUEST -> Color(0xFF2196F3)
                else -> Color(0xFF9E9E9E)
            }
            // The click callback is remembered with no key, so it is built once per composition of
            // this item around the same showForm state object.
            Surface(
                onClick = remember { CreateTaskSheetHideForm(showForm) },
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                TaskTypeHeader(type, typeColor)
            }
        }
    }
}
