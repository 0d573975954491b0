package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
* @param id Идентификатор эхемпляра объекта
*/
@JsonClass(generateAdapter = true)
data class Office(
  val id: String? = null,
  val officeName: String? = null,
  val actualAddress: String? = null
)
