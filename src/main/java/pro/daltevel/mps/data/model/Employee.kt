/*
 * Holds an employee record read from JSON and derives a display name and a role from it.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Сотрудник. Неизвестные поля moshi игнорирует.
 */
@JsonClass(generateAdapter = true)
data class Employee(
    val id: String,
    @Json(name = "_instanceName") val instanceName: String? = null,
    val login: String? = null,
    val position: String? = null,
    val isClient: Boolean? = null,
    val active: Boolean? = null,
    val securityProfile: InstanceName? = null,
) {
    /**
     * Strips a trailing bracketed part, so "Operator [ops]" gives "Operator"; a null name falls
     * back to "Сотрудник".
     */
    val displayName: String
        get() = (instanceName ?: "Сотрудник")
            .replace(Regex("""\s*\[.*]\s*$"""), "")

    val role: UserRole
        get() = UserRole.fromSecurityProfile(securityProfile?.instanceName)
}
