/*
 * Holds a user's optional login, position, contact details, security profile reference and linked
 * client references, read from and written to JSON through Moshi adapters, with every property
 * except ClientRef.id defaulting to null.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserEntityExtra(
    val login: String? = null,
    val position: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val securityProfile: SecurityProfileRef? = null,
    val clients: List<ClientRef>? = null
) {
    @JsonClass(generateAdapter = true)
    data class SecurityProfileRef(@Json(name = "_instanceName") val instanceName: String? = null)

    @JsonClass(generateAdapter = true)
    data class ClientRef(val id: String, val clientName: String? = null)
}
