/*
 * Renders the body of a task sheet as a vertical list that shows either a grid of task types or
 * the form for the chosen type. The caller-owned state holders passed to the constructor are
 * shared with the child items, which read and write them. Tapping a type card sets the selected
 * type and the show-form flag, so the caller can switch to the form branch. invoke must be called
 * inside the column whose scope was passed in, because both lists are weighted against it.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.ui.tasks.TaskTypeCard
import pro.daltevel.mps.ui.tasks.TaskTypesHeader

import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office
import pro.daltevel.mps.data.model.TaskType

internal class TaskSheetContent(
    private val columnScope: ColumnScope,
    private val isIncident: Boolean,
    private val taskTypes: State<List<TaskType>>,
    private val selectedType: MutableState<TaskType?>,
    private val showForm: MutableState<Boolean>,
    private val header: MutableState<String>,
    private val description: MutableState<String>,
    private val selectedOffice: MutableState<Office?>,
    private val selectedDevice: MutableState<DeviceAssignment?>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        showFormValue: Boolean
    ) {
        // Branches on the passed flag rather than reading showForm, so each call draws the branch
        // it was asked for.
        if (showFormValue) {
            // Task form
            LazyColumn(
                modifier = with(columnScope) { Modifier.fillMaxWidth().weight(1f) },
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                selectedTypeItem(selectedType = selectedType, showForm = showForm)
                // The header item is built from the header state and then invoked with this item
                // scope as its argument.
                item { TaskSheetHeaderItem(header = header)(this) }
                item { OperationDescriptionInput(description = description) }
                item { Spacer(modifier = Modifier.height(4.dp)) }

                // Office and device rows are added only while a value is selected; when the
                // selection is null, they are omitted rather than left as empty rows.
                selectedOffice.value?.let { office -> item { TaskSheetOfficeField(office = office) } }
                selectedDevice.value?.let { device -> item { DeviceRow(device = device) } }

                item {
                    with(SelectionHintItem(
                        isIncident = isIncident,
                        selectedOfficeState = selectedOffice,
                        selectedDeviceState = selectedDevice
                    )) { Content() }
                }

                // The error banner is added only while an error message is set.
                if (error.value != null) {
                    item { with(ErrorBannerItem(errorState = error)) { Content() } }
                }
                item { Spacer(modifier = Modifier.height(8.dp)) }
            }
        } else {
            // Task type selection
            LazyColumn(
                modifier = with(columnScope) { Modifier.fillMaxWidth().weight(1f) },
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item { TaskTypesHeader() }

                items(items = taskTypes.value) { type ->
                    val onClick = remember(type) {
                        {
                            selectedType.value = type
                            showForm.value = true
                        }
                    }
                    TaskTypeCard(taskType = type, onClick = onClick)
                }

                item { Spacer(modifier = Modifier.height(8.dp)) }
            }
        }
    }
}
