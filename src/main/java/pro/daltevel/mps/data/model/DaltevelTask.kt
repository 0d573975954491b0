package pro.daltevel.mps.data.model

import androidx.compose.ui.graphics.Color
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter fills absent fields with these defaults, but fails when id is missing
 * or null. The JSON key "status" lands in statusRaw.
 */
@JsonClass(generateAdapter = true)
data class DaltevelTask(
    val id: String,
    val number: Int? = null,
    val header: String? = null,
    val description: String? = null,
    val completed: Boolean? = null,
    val creationDate: String? = null,
    val dueDate: String? = null,
    val dateOfCompletion: String? = null,
    @Json(name = "status") val statusRaw: String? = null,
    val daltevelTaskType: TaskType? = null,
    val initiator: UserRef? = null,
    val assignedToUser: UserRef? = null,
    val assignedToGroup: List<GroupRef>? = null,
    val parentTask: TaskRef? = null,
    val subTasks: List<TaskRef>? = null,
    val deviceAssignment: DeviceAssignment? = null,
    val office: Office? = null,
    val client: Client? = null,
    var isOfflineTask: Boolean? = null,
    var assignedToMe: Boolean? = null,
    var initiatedByMe: Boolean? = null,
    var willBeFinishedOffline: Boolean? = null,

    /** Semantic state; preferred over statusRaw for display. */
    var stateName: String? = null,
    var stateCode: String? = null,
    var stateType: String? = null
) {
    /**
     * Recomputed on every read, so it always follows the current statusRaw.
     */
    val taskStatus: TaskStatus?
        get() = TaskStatus.fromRaw(statusRaw)

    /** Display state name: stateName preferred, fallback to taskStatus.displayName. */
    val displayStateName: String?
        get() = stateName ?: taskStatus?.displayName

    /**
     * Color for state badge based on stateCode/stateType or statusRaw.
     * Priority: specific stateCode > stateType category > statusRaw.
     */
    val stateColor: Color
        get() = when (stateCode) {
            "verification" -> Color(0xFF9C27B0)       // Purple
            "in_progress" -> Color(0xFFFF9800)          // Orange
            "finished" -> Color(0xFF4CAF50)             // Green
            "cancelled" -> Color(0xFFF44336)            // Red
            else -> when {
                // stateType is checked only when stateCode matches none of the four codes above,
                // and the comparison is case-sensitive. For example, "assigned_to_group" with
                // stateType "INITIAL" gets blue here, even though it has its own icon below.
                stateType == "TERMINAL" -> Color(0xFF9E9E9E)  // Grey for terminal states
                stateType == "INITIAL" -> Color(0xFF2196F3)   // Blue for initial states
                else -> taskStatus?.statusColor ?: Color(0xFF3399CC)
            }
        }

    /**
     * Icon name for state badge based on stateCode or statusRaw.
     */
    val stateIcon: String
        get() = when (stateCode) {
            "verification" -> "search"
            "in_progress" -> "schedule"
            "finished" -> "check_circle"
            "assigned_to_group" -> "group"
            "cancelled" -> "cancel"
            else -> taskStatus?.iconName ?: "person"
        }
}
