package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.Client
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.UserProfile

// ─── Rows of the create-task form (TaskFormContent) ─────────────────────────

internal fun LazyListScope.taskFormContent(
    isClientUser: Boolean,
    selectedType: MutableState<TaskType?>,
    showForm: MutableState<Boolean>,
    header: MutableState<String>,
    description: MutableState<String>,
    selectedClient: MutableState<Client?>,
    selectedDevice: MutableState<DeviceAssignment?>,
    showClientPicker: MutableState<Boolean>,
    currentUser: State<UserProfile?>,
    selectedOffice: MutableState<Office?>,
    showOfficePicker: MutableState<Boolean>,
    isIncident: Boolean,
    showDevicePicker: MutableState<Boolean>,
    isConnected: State<Boolean>,
    error: MutableState<String?>,
) {
    TaskFormContent(
        isClientUser, selectedType, showForm, header, description, selectedClient, selectedDevice,
        showClientPicker, currentUser, selectedOffice, showOfficePicker, isIncident, showDevicePicker,
        isConnected, error,
    )(this)
}

@Composable
internal fun LazyItemScope.TaskTypeSection(selectedType: MutableState<TaskType?>, showForm: MutableState<Boolean>) {
    TaskTypeItem(selectedType, showForm)(this)
}

@Composable
internal fun LazyItemScope.HeaderField(header: MutableState<String>) {
    CreateTaskSheetHeaderItem(header)(this)
}

@Composable
internal fun LazyItemScope.DescriptionField(description: MutableState<String>) {
    DescriptionItem(description)
}

@Composable
internal fun LocationSectionHeader() {
    Text("Местоположение", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun LazyItemScope.ClientNameRow(clientName: String) {
    with(ClientNameItem(clientName)) { invoke() }
}

@Composable
internal fun LazyItemScope.ClientPicker(
    selectedClient: MutableState<Client?>,
    selectedDevice: MutableState<DeviceAssignment?>,
    showClientPicker: MutableState<Boolean>,
) {
    ClientItem(selectedClient, selectedDevice, showClientPicker)
}

@Composable
internal fun LazyItemScope.OfficePicker(
    selectedOffice: MutableState<Office?>,
    selectedDevice: MutableState<DeviceAssignment?>,
    showOfficePicker: MutableState<Boolean>,
) {
    with(OfficeRowItem(selectedOffice, selectedDevice, showOfficePicker)) { invoke() }
}

/** Shown in the form while there is no network. */
@Composable
internal fun OfflineWarning() {
    val orange = Color(0xFFFF9800)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = orange.copy(alpha = 0.12f),
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.CloudOff, contentDescription = null, tint = orange)
            Spacer(Modifier.width(12.dp))
            Text("Нет подключения к сети", style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
internal fun FormBottomSpacer() {
    Spacer(Modifier.height(8.dp))
}

/**
 * Tappable form row: tinted icon, label (a red `*` when required), the value or a placeholder
 * (red when a required value is missing), and a clear button when [onClear] is given.
 */
@Composable
internal fun PickerRow(
    icon: ImageVector,
    iconTint: Color,
    label: String,
    value: String,
    isMissing: Boolean,
    isRequired: Boolean,
    onClear: (() -> Unit)?,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row {
                    Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    if (isRequired) Text(" *", style = MaterialTheme.typography.labelSmall, color = Color.Red)
                }
                Text(
                    value,
                    style = MaterialTheme.typography.bodyMedium,
                    color = when {
                        !isMissing -> MaterialTheme.colorScheme.onSurface
                        isRequired -> Color.Red
                        else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                    },
                )
            }
            if (onClear != null) {
                IconButton(onClick = onClear) {
                    Icon(Icons.Filled.Close, contentDescription = "Очистить: $label")
                }
            } else {
                Icon(
                    Icons.Filled.ChevronRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                )
            }
        }
    }
}
