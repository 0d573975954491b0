package pro.daltevel.mps.ui.monitoring

import pro.daltevel.mps.data.model.DeviceAssignment

/**
 * Represents a group of device assignments for a single office.
 */
data class OfficeGroup(
    val id: String,
    val name: String,
    val address: String?,
    val assignments: List<DeviceAssignment>
)
