/*
 * Draws one lazy-list item: a labelled, required, multi-line text field bound to a shared header
 * state. Each composition reads header.value, and each edit writes straight back to it, so the
 * state's owner sees the text and recomposition refreshes the field. The instance is called like a
 * composable function from a LazyItemScope.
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

/**
 * The caller owns the header state; this class only reads and writes it.
 */
internal class CreateTaskSheetHeaderItem(private val header: MutableState<String>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column {
            // The label row shows the field title followed by a red asterisk that marks the field
            // as required.
            Row { Text("Заголовок", style = MaterialTheme.typography.labelMedium); Text(" *", color = Color.Red) }
            Spacer(Modifier.height(8.dp))
            // The field shows at least two lines and uses brandRed for its focused border.
            OutlinedTextField(
                value = header.value,
                onValueChange = remember { { it: String -> header.value = it } },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Сборка модуля A") },
                minLines = 2,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = brandRed)
            )
        }
    }
}
