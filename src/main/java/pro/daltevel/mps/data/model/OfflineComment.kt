package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

// Оффлайн-данные
@JsonClass(generateAdapter = true)
data class OfflineComment(
    val id: String,
    val taskId: String,
    val comment: String,
    val files: List<OfflineFile> = emptyList(),
    val forFinish: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    var synced: Boolean = false
)
