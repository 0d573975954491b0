/*
 * Holds a user's profile as read from JSON and works out the display name, role and access flags
 * from its fields each time they are read.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserProfile(
    val id: String,
    val firstName: String? = null,
    val lastName: String? = null,
    var login: String? = null,
    val permission: String? = null,
    var securityProfile: InstanceName? = null,
    var position: String? = null,
    var clientId: String? = null,
    var clientName: String? = null,
    var clientIds: List<String>? = null,
    var email: String? = null,
    var phone: String? = null
) {
    /**
     * Joins the non-empty first and last names with a space, so firstName "Ann" and an empty
     * lastName give "Ann". With neither name, it falls back to login, then to a fixed placeholder.
     */
    val fullName: String get() {
        val parts = listOfNotNull(firstName, lastName).filter { it.isNotEmpty() }
        return parts.joinToString(" ").ifEmpty { login ?: "Пользователь" }
    }
    val role: UserRole get() = UserRole.fromSecurityProfile(securityProfile?.instanceName)
    val isAdmin: Boolean get() = permission == "accessMobileAppAsClientAdmin"
    /**
     * Any one condition is enough: a client role, the "accessMobileAppAsTechnic" permission, or a
     * clientIds list with at least one entry. A null list counts as empty.
     */
    val canSeeAllTasks: Boolean get() = role.isClient || permission == "accessMobileAppAsTechnic" || !clientIds.isNullOrEmpty()
}
