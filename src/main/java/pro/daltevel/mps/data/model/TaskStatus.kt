/*
 * Each task status pairs its raw server string with a user-facing label, a color and an icon name,
 * and fromRaw turns a raw string into the matching entry.
 */
package pro.daltevel.mps.data.model

import androidx.compose.ui.graphics.Color

enum class TaskStatus(
    val raw: String,
    val displayName: String,
    val statusColor: Color,
    val iconName: String
) {
    NEW("NEW", "Новая", Color(0xFF2196F3), "star"),
    VERIFICATION("VERIFICATION", "На проверке", Color(0xFF9C27B0), "search"),
    ASSIGNED_TO_GROUP("ASSIGNED_TO_GROUP", "Назначена группе", Color(0xFF6699E6), "group"),
    /**
     * This entry and the four ASSIGNED_* entries after it share one color and icon, so only their
     * labels tell them apart.
     */
    ASSIGNED_DRIVER("ASSIGNED_DRIVER", "Назначена водителю", Color(0xFF3399CC), "person_check"),
    ASSIGNED_TO_USER("ASSIGNED_TO_USER", "Назначена пользователю", Color(0xFF3399CC), "person_check"),
    ASSIGNED_TECHNICIAN("ASSIGNED_TECHNICIAN", "Назначена технику", Color(0xFF3399CC), "person_check"),
    ASSIGNED_OPERATOR("ASSIGNED_OPERATOR", "Назначена оператору", Color(0xFF3399CC), "person_check"),
    ASSIGNED_MANAGER("ASSIGNED_MANAGER", "Назначена менеджеру", Color(0xFF3399CC), "person_check"),
    IN_PROGRESS("IN_PROGRESS", "В работе", Color(0xFFFF9800), "schedule"),
    COMPLETE("COMPLETE", "Завершена", Color(0xFF4CAF50), "check_circle"),
    CANCELED("CANCELED", "Отменена", Color(0xFFF44336), "cancel");

    companion object {
        /**
         * The match is exact and case-sensitive, so "NEW" gives NEW, while "new", null or an
         * unknown string gives null.
         */
        fun fromRaw(raw: String?): TaskStatus? {
            return entries.find { it.raw == raw }
        }
    }
}
