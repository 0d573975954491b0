/*
 * Lists the known task type codes with display labels and icon names.
 */
package pro.daltevel.mps.data.model

enum class TaskTypeEnum(
    val code: String,
    val displayName: String,
    val iconName: String
) {
    INCIDENT("Incident", "Инциденты", "warning"),
    REQUEST("request", "Заявки", "description"),
    INTERNAL_TASK("Internal_task", "Внутренние", "business"),
    SUBTASK("subtask", "Подзадачи", "format_list_bulleted");

    companion object {
        /**
         * The match is exact and case-sensitive, and the codes mix casing ("Incident", "request"),
         * so null, "incident" or any unknown code falls back to INCIDENT.
         */
        fun fromCode(code: String?): TaskTypeEnum {
            return entries.find { it.code == code } ?: INCIDENT
        }
    }
}
