/*
 * Wraps an assignment and task type in a no-argument callback that requests the task and then
 * calls the dismiss callback.
 */
package pro.daltevel.mps.ui.monitoring

import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.TaskType

internal class CreateTaskAction(
    private val onCreateTask: (DeviceAssignment, TaskType) -> Unit,
    private val assignment: DeviceAssignment,
    private val type: TaskType,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onCreateTask(assignment, type)
        // Dismissal follows creation, so if onCreateTask throws, onDismiss is skipped.
        onDismiss()
    }
}
