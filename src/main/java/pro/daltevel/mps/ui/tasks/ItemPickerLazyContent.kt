/*
 * Fills a lazy list with rows for picking one item, acting as the content function passed to a
 * lazy column. An optional row for all tasks selects null, then each filtered item gets a row that
 * selects it, and a spacer closes the list. Rows are marked selected by comparing ids, not by
 * object equality.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ItemPickerLazyContent<T>(
    val showAllOption: Boolean,
    val filtered: List<T>,
    val onSelect: (T?) -> Unit,
    val selected: T?,
    val getId: (T) -> String,
    val getName: (T) -> String,
    val getSubtitle: (T) -> String?,
) : (LazyListScope) -> Unit {

    /**
     * getId must give distinct strings within filtered, since they become list keys.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // The row for all tasks counts as selected exactly when selected is null.
        if (showAllOption) {
            lazyColumn.item {
                SideSheetListRow(
                    selected = selected == null,
                    onClick = { onSelect(null) },
                ) {
                    SideSheetListPrimaryText("Все задачи")
                    SideSheetListSecondaryText("Без фильтра по задаче")
                }
            }
        }
        // Items are keyed by their id so the list keeps state across filtering
        lazyColumn.items(
            filtered.size,
            key = { index -> getId(filtered[index]) },
            contentType = { null },
            itemContent = { index ->
                val item = filtered[index]
                SideSheetListRow(
                    selected = selected != null && getId(selected) == getId(item),
                    onClick = { onSelect(item) },
                ) {
                    SideSheetListPrimaryText(getName(item))
                    // When getSubtitle returns null, the row shows only the name.
                    getSubtitle(item)?.let { SideSheetListSecondaryText(it) }
                }
            },
        )
        // The spacer is added even when filtered is empty.
        lazyColumn.item {
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
