/*
 * Keeps the whole create-task form in MutableStates remembered here and passes those same state
 * objects to TaskSheetContent and CreateTaskSheetSubmit. Edits made in the form therefore change
 * what this function reads on its next recomposition. canCreate is recomputed from the states on
 * each pass, and it both enables the button and goes to the submit handler. AnimatedContent
 * switches between the form and the type list by showForm. TaskSheetOfficeField renders the office
 * as read-only text.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskTypeEnum
import pro.daltevel.mps.ui.tasks.TasksViewModel
import pro.daltevel.mps.ui.theme.BrandNavy

/**
 * Create-task sheet for one device, opened with the type chosen in the device sheet. The office and
 * device come from the assignment; a tap on the chosen type goes back to the type list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MonitoringCreateTaskSheet(
    assignment: DeviceAssignment,
    type: TaskType,
    taskTypes: State<List<TaskType>>,
    tasksVM: TasksViewModel,
    onCreated: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The scope is passed to CreateTaskSheetSubmit, and coroutines launched from it are cancelled
    // when this sheet leaves the composition.
    val scope = rememberCoroutineScope()
    // These remember calls have no keys, so the type, office and device are read only on first
    // composition. If the caller passes another type or assignment to the same sheet, the form
    // keeps the old values.
    val selectedType = remember { mutableStateOf<TaskType?>(type) }
    // It starts as true because the type is already chosen, so the sheet opens on the form and not
    // on the type list.
    val showForm = remember { mutableStateOf(true) }
    val header = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // The office may be null here, and canCreate stays false until an office is set.
    val selectedOffice = remember { mutableStateOf(assignment.office) }
    val selectedDevice = remember { mutableStateOf<DeviceAssignment?>(assignment) }
    val error = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }

    // A null type counts as not an incident, so the device is only required for incidents. For
    // example, a request with a header, a description and an office can be created with no device.
    val isIncident = selectedType.value?.typeEnum == TaskTypeEnum.INCIDENT
    // Built on each recomposition, since CreateTaskSheetSubmit keeps the plain value it is given.
    // The required fields are those the form marks with an asterisk or a hint.
    val canCreate = selectedType.value != null && header.value.isNotBlank() && description.value.isNotBlank() &&
        selectedOffice.value != null && (!isIncident || selectedDevice.value != null)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // At this point this is the sheet's ColumnScope. Inside the AnimatedContent lambda, this
        // is the animation scope, so the column scope is saved first and handed to
        // TaskSheetContent.
        val columnScope = this
        Text(
            "Новая задача",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        // weight(1f, fill = false) lets a tall form shrink so the title and button keep their
        // room, but it does not stretch a short form to fill the sheet.
        AnimatedContent(
            targetState = showForm.value,
            modifier = Modifier.weight(1f, fill = false),
            transitionSpec = CreateTaskSheetTransition,
            label = "createTaskSheet",
        ) { showFormValue ->
            TaskSheetContent(
                columnScope, isIncident, taskTypes, selectedType, showForm, header, description, selectedOffice, selectedDevice, error,
            )(this, showFormValue)
        }
        // The handler is rebuilt on every recomposition, so it always holds the canCreate value
        // that also drives enabled.
        Button(
            onClick = CreateTaskSheetSubmit(canCreate, scope, isLoading, error, tasksVM, onCreated, header, description, selectedType, selectedDevice),
            enabled = canCreate,
            modifier = Modifier.fillMaxWidth().padding(16.dp).height(50.dp),
            shape = RoundedCornerShape(12.dp),
        ) {
            // CreateTaskSheetButtonLabel returns a composable lambda, which is invoked here with
            // the button's RowScope as its receiver.
            CreateTaskSheetButtonLabel(isLoading)(this)
        }
    }
}

/**
 * Read-only office row of the create-task form: caption "Офис", the office name and its address.
 */
@Composable
internal fun LazyItemScope.TaskSheetOfficeField(office: Office) {
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.LocationCity, contentDescription = null, modifier = Modifier.size(20.dp), tint = BrandNavy)
        Spacer(Modifier.width(12.dp))
        Column {
            Text("Офис", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A null office name shows a dash, while a null address drops its line completely.
            Text(office.officeName ?: "—", style = MaterialTheme.typography.bodyMedium)
            office.actualAddress?.let { address ->
                Text(address, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
