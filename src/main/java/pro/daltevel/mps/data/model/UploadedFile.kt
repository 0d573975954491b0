package pro.daltevel.mps.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An uploaded file.
 *
 * @param id file id
 * @param name file name
 * @param extension file extension, read from the "extension" JSON field
 * @param size file size
 */
@JsonClass(generateAdapter = true)
data class UploadedFile(
    val id: String,
    val name: String? = null,
    @Json(name = "extension") val extension: String? = null,
    val size: Int? = null
)
