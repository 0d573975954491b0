/*
 * Turns a MutableState<String> into a text-change callback that replaces the stored description
 * with each new text.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.runtime.MutableState

private class TaskSheetDescriptionChange(private val description: MutableState<String>) : (String) -> Unit
{
	override fun invoke(text: String)
	{
		description.value = text
	}

}
