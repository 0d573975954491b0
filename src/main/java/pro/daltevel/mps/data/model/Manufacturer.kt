package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
* @param id Идентификатор эхемпляра объекта
* @param manufacturerName Название
* @param shortName Короткое название
*/
@JsonClass(generateAdapter = true)
data class Manufacturer(
  val id: String,
  val manufacturerName: String? = null,
  val shortName: String? = null
)
