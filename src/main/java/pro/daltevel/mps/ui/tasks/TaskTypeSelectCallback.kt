/*
 * Holds one task type; invoking it records that type as selected and opens the form by setting two
 * shared state holders.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState
import pro.daltevel.mps.data.model.TaskType

/** Selects a task type and opens the form */
private class TaskTypeSelectCallback(
    private val type: TaskType,
    private val selectedType: MutableState<TaskType?>,
    private val showForm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedType.value = type
        showForm.value = true
    }
}
