/*
 * Maps each task type to an icon and a colour, and draws a rounded badge from them. The nullable
 * TaskType overload unwraps to its typeEnum and hands off to the enum overload, which asks
 * typeColor and typeIcon for the look. One colour serves both layers: at 12% alpha for the fill,
 * and at full strength for the icon and the label.
 */
package pro.daltevel.mps.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskTypeEnum

/** Icon of a task type, after TaskTypeEnum.iconName. */
fun typeIcon(type: TaskTypeEnum): ImageVector = when (type) {
    // The when has no else branch, so it must cover every TaskTypeEnum value; adding a value to
    // the enum stops this from compiling until it gets an icon.
    TaskTypeEnum.INCIDENT -> Icons.Filled.Warning
    TaskTypeEnum.REQUEST -> Icons.Filled.Description
    TaskTypeEnum.INTERNAL_TASK -> Icons.Filled.Business
    TaskTypeEnum.SUBTASK -> Icons.AutoMirrored.Filled.FormatListBulleted
}

/** Colour of a task type: red for incidents, blue for requests, grey otherwise. */
fun typeColor(type: TaskTypeEnum): Color = when (type) {
    // INTERNAL_TASK and SUBTASK share the else branch, and any enum value added later will land
    // there too and turn grey without a compile error.
    TaskTypeEnum.INCIDENT -> Color.Red
    TaskTypeEnum.REQUEST -> Color(0xFF2196F3)
    else -> Color(0xFF9E9E9E)
}

/**
 * Плашка типа задачи для задачи, у которой тип может отсутствовать: без типа ничего не показывает.
 */
@Composable
fun TaskTypeBadge(type: TaskType?) {
    if (type != null) TaskTypeBadge(type.typeEnum)
}

/**
 * Плашка типа задачи: иконка и название в цвете типа.
 */
@Composable
fun TaskTypeBadge(type: TaskTypeEnum) {
    val color = typeColor(type)
    // copy changes only the alpha, so the fill keeps the type's hue at 12% opacity; an incident
    // badge gets a faint red fill behind a full red label.
    Surface(shape = RoundedCornerShape(8.dp), color = color.copy(alpha = 0.12f)) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The description is null because the Text beside the icon already names the type.
            Icon(typeIcon(type), contentDescription = null, modifier = Modifier.size(14.dp), tint = color)
            Spacer(Modifier.width(6.dp))
            Text(
                type.displayName,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = color,
            )
        }
    }
}
