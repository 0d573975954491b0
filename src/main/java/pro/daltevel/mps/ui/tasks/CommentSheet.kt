/*
 * Collects comment text in a modal sheet and passes the send to CommentSheetSubmit.
 * CommentSheetSubmit receives the text, loading and error holders, the mode, the view model, the
 * task and onDone. The text field writes into comment through CommentSheetCommentChanged, and the
 * banner clears error through CommentSheetClearError. The button is disabled while isLoading is
 * true, so a send in progress can't be started a second time from it.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.ui.components.ErrorBanner

/**
 * Comment sheet in its two modes: a comment on the task, or finishing the task with a comment
 * ([forFinish]). [onDone] runs after the server accepted it; [onDismiss] when the sheet is closed
 * without sending.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CommentSheet(
    task: DaltevelTask,
    vm: TasksViewModel,
    forFinish: Boolean,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    // The holders live only while the sheet is in composition. A sheet that is closed and opened
    // again starts with an empty field and no error.
    val comment = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // Null means no banner. A message shows ErrorBanner between the field and the button.
    val error = remember { mutableStateOf<String?>(null) }
    // The scope belongs to the sheet's composition, so any coroutine CommentSheetSubmit starts in
    // it is cancelled when the sheet leaves.
    val scope = rememberCoroutineScope()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                if (forFinish) "Завершение задачи" else "Новый комментарий",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            OutlinedTextField(
                value = comment.value,
                onValueChange = CommentSheetCommentChanged(comment),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Комментарий") },
                minLines = 3,
                shape = RoundedCornerShape(12.dp),
            )
            error.value?.let { message ->
                ErrorBanner(message = message, onDismiss = CommentSheetClearError(error))
            }
            Button(
                onClick = CommentSheetSubmit(scope, isLoading, error, forFinish, vm, task, onDone, comment),
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
            ) {
                // CommentSheetButtonLabel is built from the mode and the loading flag. Its Content
                // member draws the label inside the button's row scope.
                with(CommentSheetButtonLabel(forFinish, isLoading)) { Content() }
            }
        }
    }
}
