/*
 * Acts as a click callback that creates a task for one device from the shared form states,
 * guarding against repeat taps, closing on success and keeping the error message on failure.
 */
package pro.daltevel.mps.ui.scanner

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.ui.tasks.TasksViewModel

internal class CreateTaskClickHandler(
    private val scope: CoroutineScope,
    private val selectedType: MutableState<TaskType?>,
    private val isLoading: MutableState<Boolean>,
    private val tasksVM: TasksViewModel,
    private val device: DeviceAssignment,
    private val onDismiss: () -> Unit,
    private val header: MutableState<String>,
    private val description: MutableState<String>,
    private val error: MutableState<String?>
) : () -> Unit {
    /**
     * Returns without touching the loading flag while a request runs or when no type is selected.
     */
    override fun invoke() {
        if (isLoading.value) return
        val type = selectedType.value ?: return
        // Set before launching, so a second tap that arrives before the coroutine runs is already
        // rejected.
        isLoading.value = true
        // Clears the message of a previous failed attempt.
        error.value = null
        scope.launch {
            try {
                tasksVM.createTask(
                    header.value,
                    description.value,
                    type.id,
                    device.id,
                    null,
                    emptyList()
                )
                // Reached only when createTask returns without throwing.
                onDismiss()
            } catch (e: Exception) {
                // Assigned instead of rethrowing, so the failure reaches the form as text.
                error.value = e.localizedMessage
            }
            // Runs after both success and a caught failure, which re-enables the button.
            isLoading.value = false
        }
    }
}
