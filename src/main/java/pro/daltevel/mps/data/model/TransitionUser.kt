package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
 * A user offered for a task transition.
 *
 * @param id user id
 * @param fullName full name, may be null
 * @param instanceName alternative name, may be null
 */
@JsonClass(generateAdapter = true)
data class TransitionUser(
    val id: String,
    val fullName: String? = null,
    val instanceName: String? = null
) {
    /**
     * Best display string: fullName, else instanceName, else id, with " null" / "null "
     * pieces and a trailing bracketed part removed.
     */
    val displayName: String
        get() = (fullName ?: instanceName ?: id)
            .replace(" null", "")
            .replace("null ", "")
            .replace(Regex("""\s*\[.*]\s*$"""), "")
}
