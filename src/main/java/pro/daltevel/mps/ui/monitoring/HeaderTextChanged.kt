/*
 * Returns a callback that writes each new string into the given header state.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.runtime.MutableState

internal fun headerTextChanged(header: MutableState<String>): (String) -> Unit = {
    header.value = it
}
