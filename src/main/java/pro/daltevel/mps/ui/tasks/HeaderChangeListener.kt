/*
 * Callback that stores each received text in a shared header state.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

private class HeaderChangeListener(
    private val header: MutableState<String>,
) : (String) -> Unit {

    override operator fun invoke(text: String) {
        header.value = text
    }

}
