/*
 * Draws a task sheet's required header block as a lazy-list item: a label marked with a red
 * asterisk, then a full-width outlined text field of at least two lines. The field's text comes
 * from a caller-owned MutableState. Edits go through a callback that headerTextChanged builds from
 * that same state.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.ui.theme.brandRed

/**
 * The caller owns the header state. This item only reads its value and passes the state to the
 * change callback.
 */
internal class TaskSheetHeaderItem(private val header: MutableState<String>) : @Composable (LazyItemScope) -> Unit
{
	@Composable
	override fun invoke(scope: LazyItemScope)
	{
		Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
			Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
				Text("Заголовок", style = MaterialTheme.typography.labelMedium)
				// The asterisk marks the header as a required field.
				Text(" *", color = Color.Red)
			}
			Spacer(Modifier.height(8.dp))
			// remember builds the callback once per composition of this item, so each
			// recomposition reuses it instead of making a new one.
			val changeHeader = remember { headerTextChanged(header) }
			OutlinedTextField(value = header.value,
				onValueChange = changeHeader, modifier = Modifier.fillMaxWidth(),
				placeholder = { Text("Заголовок задачи") },
				minLines = 2,
				shape = RoundedCornerShape(12.dp),
				colors = OutlinedTextFieldDefaults.colors(
					focusedBorderColor = brandRed,
				)
			)
		}
	}

}
