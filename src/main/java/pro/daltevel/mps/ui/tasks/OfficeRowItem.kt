/*
 * Draws the office picker row from three state holders it shares with its caller. Each composition
 * reads selectedOffice. The row then shows the office name or a placeholder and picks one of two
 * tints. It hands PickerRow an opener that sets showOfficePicker. While an office is set, it also
 * hands over a clearer that nulls both office and device.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office

internal class OfficeRowItem(private val selectedOffice: MutableState<Office?>, private val selectedDevice: MutableState<DeviceAssignment?>, private val showOfficePicker: MutableState<Boolean>) {
    @Composable
    operator fun androidx.compose.foundation.lazy.LazyItemScope.invoke() {
        // remember keeps the same action instances across recompositions. The clear action is only
        // created while an office is selected, and null is passed otherwise, so a clear control
        // has nothing to call when the selection is empty.
        PickerRow(
                    androidx.compose.material.icons.Icons.Filled.LocationOn,
                    if (selectedOffice.value == null) Color.Red else Color(0xFFFF9800),
                    "Офис",
                    selectedOffice.value?.officeName ?: "Выбрать офис",
                    selectedOffice.value == null,
                    true,
                    if (selectedOffice.value != null) remember { OfficeClearAction(selectedOffice, selectedDevice) } else null,
                    remember { OfficePickerOpenAction(showOfficePicker) }
                )
    }
}
