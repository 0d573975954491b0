/*
 * Sets the shared showOfficePicker flag to true when invoked as a no-argument callback.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

internal class OfficePickerOpenAction(private val showOfficePicker: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showOfficePicker.value = true
    }
}
