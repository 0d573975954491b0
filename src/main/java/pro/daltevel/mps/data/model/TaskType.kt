/*
 * A Moshi-parsed task type whose code resolves to an enum, defaulting to INCIDENT.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskType(
    val id: String,
    val name: String? = null,
    val code: String? = null
) {
    val typeEnum: TaskTypeEnum
        get() = TaskTypeEnum.fromCode(code)
}
