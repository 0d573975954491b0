package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
 * Only id is required; name defaults to null when absent.
 */
@JsonClass(generateAdapter = true)
data class Department(
    val id: String,
    val name: String? = null,
)
