/*
 * Holds a possibly nested filter condition and converts it, with its child conditions, into
 * string-keyed maps.
 */
package pro.daltevel.mps.data.model

data class Condition(
    val property: String? = null,
    val operator: String? = null,
    val value: String? = null,
    val group: String? = null,
    val conditions: List<Condition>? = null
) {
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        // Null fields are left out of the map rather than stored, so an all-null condition yields
        // an empty map.
        property?.let { map["property"] = it }
        operator?.let { map["operator"] = it }
        value?.let { map["value"] = it }
        group?.let { map["group"] = it }
        // Each child is converted recursively, so nested groups become lists of maps.
        conditions?.let { map["conditions"] = it.map { c -> c.toMap() } }
        return map
    }
}
