/*
 * Sets the picker-visibility flag to true, as a reusable no-argument callback.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

internal class OpenClientPickerAction(
    private val showClientPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClientPicker.value = true
    }
}
