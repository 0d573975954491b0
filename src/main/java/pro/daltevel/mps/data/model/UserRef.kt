/*
 * Holds a user reference read from JSON, with "_instanceName" mapped to instanceName. displayName
 * turns "Ann [x]" into "Ann".
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserRef(
    val id: String,
    val name: String? = null,
    @Json(name = "_instanceName") val instanceName: String? = null
) {
    /** Имя без завершающего суффикса в квадратных скобках */
    val displayName: String get() = (name ?: instanceName ?: "Неизвестно")
        .replace(Regex("\\s*\\[.*]\\s*$"), "")
}
