/*
 * Shows a labelled, multi-line input for an operation description whose text lives in a state
 * object supplied by the caller, so typing updates that shared state directly.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.ui.theme.brandRed

/**
 * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list item
 * block.
 */
@Composable
fun LazyItemScope.OperationDescriptionInput(
    description: MutableState<String>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // Label and asterisk are separate Text calls so only the asterisk turns red while the
            // label keeps the theme's labelMedium style.
            Text("Описание", style = MaterialTheme.typography.labelMedium)
            Text(" *", color = Color.Red)
        }

        Spacer(Modifier.height(8.dp))

        // The field shows description.value and writes every edit back to it, so the caller's
        // state always holds the current text; minLines = 3 keeps it three lines tall even when
        // empty.
        OutlinedTextField(
            value = description.value,
            onValueChange = { description.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Описание операции") },
            minLines = 3,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = brandRed
            )
        )
    }
}
