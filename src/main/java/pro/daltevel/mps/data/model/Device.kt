/*
 * Moshi model of a device; the JSON key "_instanceName" maps to instanceNameAuto, and every field
 * except id may be absent.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Device(
    val id: String,
    val deviceNumber: String? = null,
    val serialNumber: String? = null,
    @Json(name = "_instanceName")
    val instanceNameAuto: String? = null,
    val managed: Boolean? = null,
    val deviceModel: DeviceModel? = null
) {
    /**
     * Uses serialNumber when deviceNumber is null, and is null only if both are null.
     */
    val displayNumber: String?
        get() = deviceNumber ?: serialNumber
}
