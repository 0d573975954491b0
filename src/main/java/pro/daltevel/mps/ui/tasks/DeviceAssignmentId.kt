package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.DeviceAssignment

/**
 * Returns the assignment id unchanged and untyped.
 */
internal object DeviceAssignmentId : (DeviceAssignment) -> Any {
  override operator fun invoke(assignment: DeviceAssignment): Any = assignment.id
}
