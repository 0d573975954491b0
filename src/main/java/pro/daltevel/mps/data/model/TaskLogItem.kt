/*
 * Holds one log entry of a task; only id is required, and every other field defaults to null.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskLogItem(
    val id: String,
    val user: UserRef? = null,
    val type: String? = null,
    val comment: String? = null,
    val date: String? = null,
    val fileDescriptor: FileDescriptor? = null
)
