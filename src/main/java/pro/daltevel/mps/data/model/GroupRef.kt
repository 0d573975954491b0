package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
 * A group a task is assigned to. Only id is required.
 */
@JsonClass(generateAdapter = true)
data class GroupRef(
    val id: String,
    val name: String? = null
) {
    /** Имя без завершающего суффикса в квадратных скобках */
    val displayName: String get() = (name ?: "Неизвестно")
        .replace(Regex("\\s*\\[.*]\\s*$"), "")
}
