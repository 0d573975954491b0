/*
 * Records one action on a task, with its files, a millisecond creation time and a mutable synced
 * flag.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OfflineAction(
  val id: String,
  val taskId: String,
  val comment: String,
  val type: String,
  val files: List<OfflineFile> = emptyList(),
  val createdAt: Long = System.currentTimeMillis(),
  var synced: Boolean = false
)
