/*
 * Handles a press on the create button: it sends the form's current values to the view model in a
 * coroutine, uses the shared loading flag to block repeated presses and the shared error state to
 * report failure, and closes the form on success.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.TaskType

/**
 * Обработчик нажатия кнопки создания задания.
 */
internal class CreateTaskClick(
    private val canCreate: Boolean,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val vm: TasksViewModel,
    private val onDismiss: () -> Unit,
    private val header: MutableState<String>,
    private val description: MutableState<String>,
    private val selectedType: MutableState<TaskType?>,
    private val selectedDevice: MutableState<DeviceAssignment?>
) : () -> Unit {
    override fun invoke() {
        // Ignores the press when creation is not allowed or a request is already running.
        if (canCreate && !isLoading.value) {
            isLoading.value = true
            error.value = null
            scope.launch {
                try {
                    vm.createTask(
                        header.value,
                        description.value,
                        selectedType.value!!.id,
                        selectedDevice.value?.id,
                        null,
                        emptyList()
                    )
                    onDismiss()
                } catch (e: Exception) {
                    error.value = e.localizedMessage
                }
                // Cleared after both success and failure so the button can be pressed again.
                isLoading.value = false
            }
        }
    }
}
