package pro.daltevel.mps.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A reference read only for its display name: the JSON "_instanceName" lands in instanceName.
 */
@JsonClass(generateAdapter = true)
data class InstanceName(
    @Json(name = "_instanceName") val instanceName: String? = null
)
