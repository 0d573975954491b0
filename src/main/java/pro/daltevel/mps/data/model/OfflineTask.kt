/*
 * Holds a task created offline, with its attached files, creation time and a mutable flag
 * recording whether it has been synced.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OfflineTask(
    val id: String,
    val header: String,
    val description: String,
    val taskTypeId: String,
    val deviceAssignmentId: String? = null,
    val assignedUserId: String? = null,
    val files: List<OfflineFile> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(),
    var synced: Boolean = false
)
