/*
 * Shows the client picker row in a lazy list: the chosen client's name, or a fallback label when
 * none is chosen, a clear action only while a client is set, and a click that opens the picker.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import pro.daltevel.mps.data.model.Client
import pro.daltevel.mps.data.model.DeviceAssignment

@Composable
internal fun LazyItemScope.ClientItem(
    selectedClient: MutableState<Client?>,
    selectedDevice: MutableState<DeviceAssignment?>,
    showClientPicker: MutableState<Boolean>,
) {
    PickerRow(icon = Icons.Default.Business, iconTint = Color(0xFF9C27B0),
        label = "Клиент", value = selectedClient.value?.clientName ?: "Все клиенты",
        isMissing = selectedClient.value == null, false,
        onClear = if (selectedClient.value != null) remember { ClearSelectionAction(selectedClient, selectedDevice) } else null,
        onClick = remember { OpenClientPickerAction(showClientPicker) },)
}
