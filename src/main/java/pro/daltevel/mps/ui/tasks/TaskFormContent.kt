/*
 * Emits, in a fixed order, the lazy-list items of a task form: type section, header and
 * description fields, a location block with client, office and device rows, a validation hint,
 * optional offline and error items, and a bottom spacer. Every value comes from state holders
 * passed in by the caller, so edits made in the rows land in that shared state. Reads made at
 * invoke time decide which items exist at all, while reads inside item blocks only change what an
 * existing item shows. selectedDevice is handed to the client, office and device rows alike.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import pro.daltevel.mps.data.model.Client
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.UserProfile
import pro.daltevel.mps.ui.components.ErrorBanner
import pro.daltevel.mps.ui.theme.brandNavy

/**
 * Implements (LazyListScope) -> Unit, so an instance can be used directly as lazy-list content.
 */
internal class TaskFormContent(
    private val isClientUser: Boolean,
    private val selectedType: MutableState<TaskType?>,
    private val showForm: MutableState<Boolean>,
    private val header: MutableState<String>,
    private val description: MutableState<String>,
    private val selectedClient: MutableState<Client?>,
    private val selectedDevice: MutableState<DeviceAssignment?>,
    private val showClientPicker: MutableState<Boolean>,
    private val currentUser: State<UserProfile?>,
    private val selectedOffice: MutableState<Office?>,
    private val showOfficePicker: MutableState<Boolean>,
    private val isIncident: Boolean,
    private val showDevicePicker: MutableState<Boolean>,
    private val isConnected: State<Boolean>,
    private val error: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            TaskTypeSection(selectedType, showForm)
        }
        lazyColumn.item {
            HeaderField(header)
        }
        lazyColumn.item {
            DescriptionField(description)
        }

        lazyColumn.item {
            LocationSectionHeader()
        }

        // Client users get a read-only client name instead of a picker; with no client name on
        // the profile, no client row is emitted at all.
        if (isClientUser) {
            // A null profile and a profile without a client name both skip the row.
            val clientName = currentUser.value?.clientName
            if (clientName != null) {
                lazyColumn.item {
                    ClientNameRow(clientName)
                }
            }
        } else {
            lazyColumn.item {
                ClientPicker(
                    selectedClient,
                    selectedDevice,
                    showClientPicker,
                )
            }
        }


        lazyColumn.item {
            OfficePicker(selectedOffice, selectedDevice, showOfficePicker)
        }

        lazyColumn.item {
            // The icon is red only for an incident with no device. The clear action exists only
            // while a device is set, and it resets the device to null.
            PickerRow(
                icon = Icons.Default.Print,
                iconTint = if (isIncident && selectedDevice.value == null) Color.Red else brandNavy,
                label = "Устройство",
                value = selectedDevice.value?.displayName ?: "Выбрать устройство",
                isMissing = selectedDevice.value == null,
                isRequired = isIncident,
                onClear = if (selectedDevice.value != null) { { selectedDevice.value = null } } else null,
                onClick = { showDevicePicker.value = true }
            )
        }

        lazyColumn.item {
            // The office check comes first. With no office, an incident that also lacks a device
            // still shows only the office message. With both present, the item is emitted but
            // renders nothing.
            if (selectedOffice.value == null) {
                Text(
                    "Необходимо выбрать офис",
                    color = Color.Red,
                    style = MaterialTheme.typography.labelSmall
                )
            } else if (isIncident && selectedDevice.value == null) {
                Text(
                    "Для инцидента необходимо выбрать устройство",
                    color = Color.Red,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        // This is read at invoke time, so the warning item exists only while the connection flag
        // is false.
        if (!isConnected.value) {
            lazyColumn.item {
                OfflineWarning()
            }
        }

        val errorMessage = error.value
        if (errorMessage != null) {
            lazyColumn.item {
                // The message is the one read here, so the item can still compose after a dismiss.
                ErrorBanner(errorMessage) {
                    error.value = null
                }
            }
        }

        // It is added last so the spacer always ends the list, after any warning or error item.
        lazyColumn.item {
            FormBottomSpacer()
        }
    }
}
