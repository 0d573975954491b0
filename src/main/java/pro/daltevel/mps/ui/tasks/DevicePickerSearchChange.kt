/*
 * Returns a callback that writes each new search text into the given state.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

internal fun devicePickerSearchChange(search: MutableState<String>): (String) -> Unit = { text ->
        search.value = text
      }
