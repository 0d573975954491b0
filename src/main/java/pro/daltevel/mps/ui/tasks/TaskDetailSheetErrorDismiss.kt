/*
 * Clears the shared action error by setting it to null when called as a no-argument callback.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

/**
 * (): Unit implementation that dismisses error.
 */
class TaskDetailSheetErrorDismiss(
    private val actionError:
        MutableState<String?>
) : () -> Unit {
    override operator fun invoke() {
        actionError.value = null
    }
}
