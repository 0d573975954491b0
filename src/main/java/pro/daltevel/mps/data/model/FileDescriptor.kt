package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
 * A stored file as the server describes it (the JSON counterpart of [UploadedFile]). Only id is
 * required; extension tells images apart.
 */
@JsonClass(generateAdapter = true)
data class FileDescriptor(
    val id: String,
    val name: String? = null,
    val extension: String? = null,
    val size: Int? = null
)
