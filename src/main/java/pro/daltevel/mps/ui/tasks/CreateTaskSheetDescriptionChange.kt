/*
 * Wraps a Compose MutableState so calling the object with new text overwrites the stored
 * description.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

private class CreateTaskSheetDescriptionChange(private val description: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        description.value = text
    }
}
