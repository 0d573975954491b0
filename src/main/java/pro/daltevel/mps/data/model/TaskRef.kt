/*
 * A task reference parsed by Moshi, where only the id is required.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskRef(
    val id: String,
    val number: Int? = null,
    val header: String? = null
)
