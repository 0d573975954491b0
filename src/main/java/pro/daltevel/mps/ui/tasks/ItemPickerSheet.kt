/*
 * Offers a single choice from a list of any item type. The caller passes accessors for id, name
 * and subtitle. ItemPickerSheet wraps the caller's onSelect so that a pick also closes the sheet,
 * and hands the rows to ItemPickerLazyContent. SideSheetListRow and the two text composables are
 * the parts a row is made from: a tinted clickable surface with a check mark, plus primary and
 * secondary text.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.ui.theme.BrandNavy

/**
 * Sheet listing [items] through ItemPickerLazyContent; with [showAllOption] its first row picks
 * null ("no filter"). A pick is passed to [onSelect], then the sheet closes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun <T> ItemPickerSheet(
    title: String,
    showAllOption: Boolean,
    items: List<T>,
    selected: T?,
    getId: (T) -> String,
    getName: (T) -> String,
    getSubtitle: (T) -> String?,
    onSelect: (T?) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Text(
            title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // The items go in as they are; this sheet has no search of its own. The wrapper runs
        // onSelect before onDismiss, so the caller has stored the choice by the time its dismiss
        // lambda clears the picker flag.
        val content = ItemPickerLazyContent(
            showAllOption = showAllOption,
            filtered = items,
            onSelect = { item: T? ->
                onSelect(item)
                onDismiss()
            },
            selected = selected,
            getId = getId,
            getName = getName,
            getSubtitle = getSubtitle,
        )
        // content is an extension on the lazy list scope, applied here to the LazyColumn's own
        // scope.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) { content(this) }
    }
}

/** Selectable row of a picker list; a check mark shows the current choice. */
@Composable
internal fun SideSheetListRow(selected: Boolean, onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        color = if (selected) BrandNavy.copy(alpha = 0.08f) else Color.Transparent,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the content all the width except the 20 dp check mark at the end.
            Column(modifier = Modifier.weight(1f), content = content)
            if (selected) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = "Выбрано",
                    tint = BrandNavy,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
    }
}

@Composable
internal fun SideSheetListPrimaryText(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium)
}

@Composable
internal fun SideSheetListSecondaryText(text: String) {
    // Subtitles use the smaller label style in the muted surface-variant colour, under the primary
    // text.
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
