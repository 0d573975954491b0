package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

/**
 * Each change is written straight into search, without trimming or filtering.
 */
internal fun devicePickerSearchChange(search: MutableState<String>): Function1<String, Unit> = { it: String ->
        search.value = it
      }
