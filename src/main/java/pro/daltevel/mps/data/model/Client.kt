package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
 * Клиент: идентификатор и необязательное имя (null, если не задано).
 */
@JsonClass(generateAdapter = true)
data class Client(
    val id: String,
    val clientName: String? = null,
)
