/*
 * Shows the current action error in an ErrorBanner inside a lazy list item, and builds a dismiss
 * callback that clears that same state.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import pro.daltevel.mps.ui.components.ErrorBanner

/**
 * Error banner item.
 */
class TaskDetailSheetErrorItem(
    private val actionError: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The state must hold a non-null message when this item is composed; null here throws.
        val error = actionError.value!!
        // Remembered so recompositions reuse one dismiss callback instance.
        val dismissAction = remember {
            TaskDetailSheetErrorDismiss(actionError)
        }
        ErrorBanner(
            message = error,
            onDismiss = dismissAction
        )
    }
}
