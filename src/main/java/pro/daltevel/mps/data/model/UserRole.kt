/*
 * Defines the user roles, each with a Russian display label and a badge colour. Roles are split
 * into client and internal groups, and a role is derived from a security-profile name by
 * case-insensitive substring checks.
 */
package pro.daltevel.mps.data.model

import androidx.compose.ui.graphics.Color

enum class UserRole(val displayName: String, val badgeColor: Color) {
    TECHNICIAN("Техник", Color(0xFFFF9800)),
    OPERATOR("Оператор", Color(0xFF9C27B0)),
    DRIVER("Водитель", Color(0xFF2196F3)),
    ADMIN("Администратор", Color(0xFFD91A1A)),
    CLIENT_ADMIN("Администратор клиента", Color(0xFFD91A1A)),
    CLIENT("Клиент", Color(0xFF4CAF50)),
    /**
     * Fallback role with an empty label and grey badge; it counts as internal because it is not a
     * client role.
     */
    UNKNOWN("", Color(0xFF9E9E9E));

    /** Клиентский профиль. */
    val isClient: Boolean get() = this == CLIENT_ADMIN || this == CLIENT

    /** Внутренний (не клиентский) пользователь. */
    val isInternal: Boolean get() = !isClient

    companion object {
        /** Определяет роль по названию профиля безопасности. */
        fun fromSecurityProfile(profile: String?): UserRole {
            // A null profile becomes an empty string, which matches no branch and yields UNKNOWN.
            // The first matching branch wins, so "админ" is checked last. For example, a profile
            // containing both "оператор" and "админ" becomes OPERATOR, not ADMIN.
            val sp = profile?.lowercase().orEmpty()
            // "Администратор клиента" проверяется раньше "Клиент", иначе будет ошибочно перепутан.
            return when {
                "клиент" in sp && "админ" in sp -> CLIENT_ADMIN
                "клиент" in sp                  -> CLIENT
                "оператор" in sp                -> OPERATOR
                "техник" in sp                  -> TECHNICIAN
                "водитель" in sp                -> DRIVER
                "админ" in sp                   -> ADMIN
                else                            -> UNKNOWN
            }
        }
    }
}
