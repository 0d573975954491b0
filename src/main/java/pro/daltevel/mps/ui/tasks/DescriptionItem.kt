/*
 * Renders the required task description as a labelled, multi-line outlined text field in a lazy
 * list item, and writes every edit into the caller's state.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import pro.daltevel.mps.ui.theme.brandRed

@Composable
internal fun LazyItemScope.DescriptionItem(
    description: MutableState<String>,
) {
    Column {
        Row {
            Text("Описание", style = MaterialTheme.typography.labelMedium)
            // The red asterisk marks the field as required.
            Text(" *", color = Color.Red)
        }
        Spacer(Modifier.height(8.dp))
        // The change handler is remembered so the same lambda is reused on each recomposition. It
        // writes each new text into description, which in turn supplies value, so typing
        // round-trips through the caller's state.
        OutlinedTextField(value = description.value, onValueChange = remember<(String) -> Unit> { { description.value = it } },
            modifier = Modifier.fillMaxWidth(), placeholder = { Text("Опишите задачу...") }, minLines = 3,
            shape = RoundedCornerShape(12.dp), colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = brandRed),)
    }
}
