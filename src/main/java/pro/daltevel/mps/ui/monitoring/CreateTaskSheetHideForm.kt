/*
 * Hides a form by clearing the shared visibility flag its composables observe.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.runtime.MutableState

internal class CreateTaskSheetHideForm(
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showForm.value = false
    }
}
