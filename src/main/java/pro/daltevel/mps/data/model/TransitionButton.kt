/*
 * Models a transition button and its nested transition data, with required name, transitionDto and
 * id, and nullable, defaulted optional fields.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TransitionButton(
    val name: String,
    val style: String? = null,
    val position: Int? = null,
    val transitionDto: TransitionDto,
) {
    @JsonClass(generateAdapter = true)
    data class TransitionDto(
        val id: String,
        val context: String? = null,
        val isResetAssignee: Boolean? = null
    )
}
