/*
 * Handles a create-task tap by blocking repeat taps, setting loading and clearing the error, then
 * creating the task in a coroutine. On success it dismisses the sheet; on failure it shows the
 * message.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.ui.tasks.TasksViewModel

internal class CreateTaskSheetSubmit(
    private val canCreate: Boolean,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val tasksVM: TasksViewModel,
    private val onDismiss: () -> Unit,
    private val header: MutableState<String>,
    private val description: MutableState<String>,
    private val selectedType: MutableState<TaskType?>,
    private val selectedDevice: MutableState<DeviceAssignment?>,
) : () -> Unit {
    override fun invoke() {
        // The loading check stops a second tap from sending another request before the first one
        // finishes.
        if (!canCreate || isLoading.value) return
        isLoading.value = true
        error.value = null
        scope.launch {
            try {
                // If no type is selected, the !! throws inside the try, and the catch turns that
                // into the error text.
                tasksVM.createTask(
                    header.value,
                    description.value,
                    selectedType.value!!.id,
                    selectedDevice.value?.id,
                    null,
                    emptyList(),
                )
                // Dismissal runs only after createTask returns without throwing.
                onDismiss()
            } catch (e: Exception) {
                error.value = e.localizedMessage
            }
            // This runs after both success and caught failure, so the button always leaves its
            // loading state.
            isLoading.value = false
        }
    }
}
