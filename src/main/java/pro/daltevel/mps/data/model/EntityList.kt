package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/** Универсальная обёртка списка API: `items` может отсутствовать или быть null. */
@JsonClass(generateAdapter = true)
data class EntityList<T>(
    val items: List<T>? = null,
)
