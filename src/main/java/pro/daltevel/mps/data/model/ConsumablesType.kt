/*
 * Describes a kind of consumable by a required id, with other attributes optional and null by
 * default.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConsumablesType(
    val id: String,
    val name: String? = null,
    val isCartridge: Boolean? = null,
    val dependsOnColor: Boolean? = null,
)
