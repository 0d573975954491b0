/*
 * Holds one uploaded file record: a required id plus optional user, file descriptor and creation
 * timestamp.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskUploadedFile(
    val id: String,
    val user: UserRef? = null,
    val fileDescriptor: FileDescriptor? = null,
    val createTs: String? = null
)
