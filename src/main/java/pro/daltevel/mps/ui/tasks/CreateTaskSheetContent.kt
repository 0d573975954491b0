/*
 * Builds the lambda an AnimatedContent calls with a flag, switching between picking a task type
 * and filling in the task form. The caller owns every state holder and passes them in, so whatever
 * this content reads or writes stays with the caller across recompositions and animated switches.
 * Tapping a type card stores that type in selectedType and sets showForm to true, which is how
 * control moves from the list to the form.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.Client
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.UserProfile

// Content of the sheet's AnimatedContent: the task form when isForm is true, otherwise the task type list.
internal fun ColumnScope.createTaskSheetContent(isClientUser: Boolean, currentUser: State<UserProfile?>, isIncident: Boolean, isConnected: State<Boolean>, taskTypes: State<List<TaskType>>, selectedType: MutableState<TaskType?>, showForm: MutableState<Boolean>, header: MutableState<String>, description: MutableState<String>, selectedClient: MutableState<Client?>, selectedDevice: MutableState<DeviceAssignment?>, showClientPicker: MutableState<Boolean>, selectedOffice: MutableState<Office?>, showOfficePicker: MutableState<Boolean>, showDevicePicker: MutableState<Boolean>, error: MutableState<String?>): @androidx.compose.runtime.Composable AnimatedContentScope.(Boolean) -> Unit = { isForm ->
        if (isForm) {
          // weight(1f) comes from the ColumnScope receiver and lets each list fill the height left
          // over in the sheet's column.
          LazyColumn(
              modifier = Modifier.fillMaxWidth().weight(1f),
              contentPadding = PaddingValues(16.dp),
              verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // taskFormContent gets the mutable holders themselves rather than their values, so
                // any write it makes is seen by the caller.
                taskFormContent(isClientUser, selectedType, showForm, header, description, selectedClient, selectedDevice, showClientPicker, currentUser, selectedOffice, showOfficePicker, isIncident, showDevicePicker, isConnected, error)
              }
        } else {
          // The type list spaces its cards 12.dp apart, tighter than the form's 16.dp.
          LazyColumn(
              modifier = Modifier.fillMaxWidth().weight(1f),
              contentPadding = PaddingValues(16.dp),
              verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { TaskTypesHeader() }
                // One card per entry in taskTypes.value; an empty list leaves only the header and
                // footer, and reading value here recomposes the list when the types change.
                items(items = taskTypes.value) { type ->
                  TaskTypeCard(taskType = type, onClick = {
                    selectedType.value = type
                    showForm.value = true
                  })
                }
                // The footer always follows the last card.
                item { TaskTypesFooter() }
              }
        }
      }
