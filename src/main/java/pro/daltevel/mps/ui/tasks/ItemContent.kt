/*
 * Draws one row of a selectable list, looked up by index. ItemContent holds the items, the current
 * selection and the callbacks, and runs with a LazyItemScope and an index. It takes the item at
 * that index and compares its id with the selection's id. It then draws a clickable tinted surface
 * showing the name, an optional subtitle and a check icon. The class keeps no state: a tap only
 * calls onSelect, and the highlight moves only when a new instance is built with a new selected
 * value.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import pro.daltevel.mps.ui.theme.brandNavy

internal class ItemContent(
    val items: List<Any>,
    val selected: Any?,
    val getId: (Any) -> Any?,
    val onSelect: (Any) -> Unit,
    val getName: (Any) -> String,
    val getSubtitle: ((Any) -> String?)?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items; any other value makes the list lookup throw.
        val item = items[index]
        // An item counts as selected when its id matches the selected item's id
        val isSelected = selected != null && getId(selected) == getId(item)
        // If getId returns null for both the selection and this item, the ids compare equal, so
        // the row still counts as selected.
        Surface(
            onClick = { onSelect(item) },
            shape = RoundedCornerShape(8.dp),
            color = if (isSelected) brandNavy.copy(alpha = 0.08f) else Color.Transparent,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all the width the icon leaves, so the 20dp
                // check stays at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(getName(item), style = MaterialTheme.typography.bodyMedium)
                    // A missing getSubtitle, a null result or an empty string each skip the second
                    // line.
                    val subtitle = getSubtitle?.invoke(item)?.takeIf { it.isNotEmpty() }
                    if (subtitle != null) {
                        Text(
                            subtitle,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Only the selected row draws the check, so other rows keep their full text width.
                if (isSelected) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = "Выбран",
                        tint = brandNavy,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
        }
    }
}
