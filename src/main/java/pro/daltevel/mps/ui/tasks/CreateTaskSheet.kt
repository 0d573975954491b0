/*
 * Builds a new task in one sheet with two pages: a list of task types, then a form.
 * AnimatedContent switches between them on showForm. All form state sits in remembered holders
 * here and is handed to createTaskSheetContent and CreateTaskClick. The picker flags open the
 * client, office and device sheets, which are drawn after the main sheet. Each choice narrows the
 * next one: the client decides clientAssignments, the office narrows the devices, and changing an
 * earlier choice clears later choices that no longer fit. DevicePickerSheet and TaskTypeCard draw
 * the device list and the rows of the type list.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.Client
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskTypeEnum
import pro.daltevel.mps.data.model.UserProfile
import pro.daltevel.mps.ui.components.typeColor
import pro.daltevel.mps.ui.components.typeIcon

/**
 * Create-task sheet: the list of task types, then the form (createTaskSheetContent) and the
 * "Создать" button (CreateTaskClick). Clients and offices come from the view model's device
 * assignments; the devices offered are those of the chosen client and office.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CreateTaskSheet(
    vm: TasksViewModel,
    currentUser: State<UserProfile?>,
    isConnected: State<Boolean>,
    onDismiss: () -> Unit,
) {
    // collectAsState makes the sheet recompose whenever the view model's type or assignment lists
    // change.
    val taskTypes = vm.taskTypes.collectAsState()
    val deviceAssignments = vm.deviceAssignments.collectAsState()
    val selectedType = remember { mutableStateOf<TaskType?>(null) }
    // showForm picks the page AnimatedContent shows. It also decides whether the back arrow and
    // the "Создать" button appear.
    val showForm = remember { mutableStateOf(false) }
    val header = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val selectedClient = remember { mutableStateOf<Client?>(null) }
    val selectedOffice = remember { mutableStateOf<Office?>(null) }
    val selectedDevice = remember { mutableStateOf<DeviceAssignment?>(null) }
    val showClientPicker = remember { mutableStateOf(false) }
    val showOfficePicker = remember { mutableStateOf(false) }
    val showDevicePicker = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // With no type chosen, the null-safe access gives null, which is not INCIDENT, so isIncident
    // stays false.
    val isIncident = selectedType.value?.typeEnum == TaskTypeEnum.INCIDENT
    // Client users have their own client: the form shows its name instead of a picker.
    val isClientUser = currentUser.value?.role?.isClient == true
    // The rules the form marks: title and description (*), office (*), device for an incident.
    val canCreate = selectedType.value != null &&
        header.value.isNotBlank() &&
        description.value.isNotBlank() &&
        selectedOffice.value != null &&
        (!isIncident || selectedDevice.value != null)

    // Example: a client user whose profile has clientId "c7" filters by "c7" whatever the picker
    // holds. For other users the id of the picked client is used. Null (no profile client, or no
    // pick yet) means no filter.
    val clientId = if (isClientUser) currentUser.value?.clientId else selectedClient.value?.id
    // While clientId is null every assignment passes, so the office and device pickers list the
    // offices and devices of every client. Once clientId is set, assignments with a null client
    // are left out.
    val clientAssignments = deviceAssignments.value.filter { clientId == null || it.client?.id == clientId }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // On the type list a spacer of 8 dp stands in for the arrow, so the title keeps a left
            // margin.
            if (showForm.value) {
                IconButton(onClick = HideFormAction(showForm)) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                }
            } else {
                Spacer(Modifier.width(8.dp))
            }
            Text("Новая задача", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        // weight(1f) gives the animated page the height left between the header row and the
        // button. Both the page content and the transition come from helpers that receive the
        // holders declared above.
        AnimatedContent(
            targetState = showForm.value,
            modifier = Modifier.weight(1f),
            transitionSpec = { CreateTaskSheetTransition(this) },
            label = "createTaskSheet",
            content = createTaskSheetContent(
                isClientUser, currentUser, isIncident, isConnected, taskTypes, selectedType, showForm,
                header, description, selectedClient, selectedDevice, showClientPicker, selectedOffice,
                showOfficePicker, showDevicePicker, error,
            ),
        )
        // The button exists only on the form page. It is enabled when canCreate holds and no
        // request is loading. CreateTaskClick receives the value of canCreate from the current
        // composition.
        if (showForm.value) {
            Button(
                onClick = CreateTaskClick(
                    canCreate, scope, isLoading, error, vm, onDismiss, header, description, selectedType, selectedDevice,
                ),
                enabled = canCreate && !isLoading.value,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                shape = RoundedCornerShape(12.dp),
            ) {
                with(CreateButtonContent(isLoading)) { invoke() }
            }
        }
    }

    // The picker sheets sit outside the main ModalBottomSheet. Each one is opened by its own flag
    // and is drawn over the create sheet.
    if (showClientPicker.value) {
        // Clients come from all assignments, not from clientAssignments. Example: three
        // assignments of the same client id give one row. Assignments with no client give none.
        val clients = deviceAssignments.value.mapNotNull { it.client }.distinctBy { it.id }.sortedBy { it.clientName }
        ItemPickerSheet(
            title = "Выбор клиента",
            showAllOption = false,
            items = clients,
            selected = selectedClient.value,
            getId = ClientId,
            getName = ClientName,
            getSubtitle = { null },
            onSelect = { client ->
                // Offices and devices of another client no longer fit.
                if (client?.id != selectedClient.value?.id) {
                    selectedOffice.value = null
                    selectedDevice.value = null
                }
                selectedClient.value = client
            },
            onDismiss = { showClientPicker.value = false },
        )
    }
    // Offices come from clientAssignments, so only offices of the current client (or of every
    // client when none is set) are offered.
    if (showOfficePicker.value) {
        // Offices without an id cannot be told apart (nor keyed), so they are not offered.
        val offices = clientAssignments.mapNotNull { it.office }.filter { it.id != null }.distinctBy { it.id }
            .sortedBy { it.officeName }
        // ItemPickerSheet calls onSelect and then onDismiss, so the picker flag is reset by the
        // onDismiss lambda.
        ItemPickerSheet(
            title = "Выбор офиса",
            showAllOption = false,
            items = offices,
            selected = selectedOffice.value,
            getId = OfficeId,
            getName = OfficeName,
            getSubtitle = OfficeAddress,
            onSelect = { office ->
                selectedOffice.value = office
                // A device in another office no longer fits.
                if (selectedDevice.value?.office?.id != office?.id) selectedDevice.value = null
            },
            onDismiss = { showOfficePicker.value = false },
        )
    }
    // With no office chosen, officeId is null and all of the client's devices are offered. Unlike
    // the item pickers, this sheet is closed in onSelect itself.
    if (showDevicePicker.value) {
        val officeId = selectedOffice.value?.id
        DevicePickerSheet(
            devices = clientAssignments.filter { officeId == null || it.office?.id == officeId },
            selectedDevice = selectedDevice.value,
            onSelect = {
                selectedDevice.value = it
                showDevicePicker.value = false
            },
            onDismiss = { showDevicePicker.value = false },
        )
    }
}

/** Device picker: search by name, number or serial number, one row per device (DevicePickerRow). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DevicePickerSheet(
    devices: List<DeviceAssignment>,
    selectedDevice: DeviceAssignment?,
    onSelect: (DeviceAssignment) -> Unit,
    onDismiss: () -> Unit,
) {
    // The search text lives only while the picker is shown, so each opening starts with an empty
    // search.
    val search = remember { mutableStateOf("") }
    // Trimming makes a query of spaces only count as empty, which lists every device. Example: "
    // abc " matches a device named "ABC-1" through the case-insensitive contains.
    val query = search.value.trim()
    // A null device, number or serial gives null, and null == true is false, so that field never
    // matches a non-empty query.
    val filtered = devices.filter {
        query.isEmpty() ||
            it.displayName.contains(query, ignoreCase = true) ||
            it.device?.deviceNumber?.contains(query, ignoreCase = true) == true ||
            it.device?.serialNumber?.contains(query, ignoreCase = true) == true
    }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Text(
            "Выбор устройства",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        OutlinedTextField(
            value = search.value,
            onValueChange = devicePickerSearchChange(search),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder = { Text("Поиск устройства") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // This message is drawn above the list, which is empty in that case.
        if (filtered.isEmpty()) {
            Text(
                "Устройства не найдены",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // weight(1f, fill = false) lets the list use at most the remaining sheet height, without
        // stretching when it has few rows.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) {
            items(
                filtered.size,
                key = ItemKeyAt(DeviceAssignmentId, filtered),
                contentType = ItemContentTypeAt(NoContentType, filtered),
            ) { index ->
                val device = filtered[index]
                Surface(onClick = DeviceSelectAction(onSelect, device), modifier = Modifier.fillMaxWidth()) {
                    // The selection is matched by id rather than by instance.
                    DevicePickerRow(isSelected = device.id == selectedDevice?.id, assignment = device)
                }
            }
        }
    }
}

// ─── Task type list ─────────────────────────────────────────────────────────

@Composable
internal fun TaskTypesHeader() {
    Text("Выберите тип задачи", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

/** One task type: icon in the type's colour, name and a chevron. */
@Composable
internal fun TaskTypeCard(taskType: TaskType, onClick: () -> Unit) {
    // The colour comes from the type's enum through typeColor below and tints both the icon and
    // its background.
    val color = typeColor(taskType)
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon box is 40 dp with 8 dp padding on each side, which leaves 24 dp for the
            // glyph. It sits on the type colour at 12 % alpha.
            Icon(
                imageVector = typeIcon(taskType.typeEnum),
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .background(color.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
                    .padding(8.dp),
                tint = color,
            )
            Spacer(Modifier.width(12.dp))
            // When the server gives no name, the enum's displayName is shown instead.
            Text(
                taskType.name ?: taskType.typeEnum.displayName,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Icon(
                Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            )
        }
    }
}

@Composable
internal fun TaskTypesFooter() {
    // A 16 dp gap after the last type card.
    Spacer(Modifier.height(16.dp))
}

/** Colour of a task type: red for incidents, blue for requests, grey otherwise. */
internal fun typeColor(type: TaskType): Color = typeColor(type.typeEnum)
