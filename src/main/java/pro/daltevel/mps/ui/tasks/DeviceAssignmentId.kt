package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.DeviceAssignment

/**
 * Returns the assignment id unchanged and untyped.
 */
internal object DeviceAssignmentId : Function1<DeviceAssignment, Any> {
  override operator fun invoke(it: DeviceAssignment): Any = it.id
}
