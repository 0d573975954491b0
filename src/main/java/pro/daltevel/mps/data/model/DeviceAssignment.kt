/*
 * Moshi model linking a device to its client, office, location and department, with an active flag
 * and an end time; only id is required.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceAssignment(
    val id: String,
    @Json(name = "_instanceName")
    val instanceNameAuto: String? = null,
    val device: Device? = null,
    val client: Client? = null,
    val office: Office? = null,
    val location: InstanceName? = null,
    val department: Department? = null,
    val isActive: Boolean? = null,
    val endDateTime: String? = null
) {
    /**
     * Uses the assignment's own name first, then the device's, then a fixed label, so it never
     * returns null.
     */
    val displayName: String
        get() = instanceNameAuto ?: device?.instanceNameAuto ?: "Устройство"
}
