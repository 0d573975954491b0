package pro.daltevel.mps.data.model

// ── Filter helpers ───────────────────────────────────────────────────────────

/** Serialize APIFilter to a JSON string of the form {"conditions":[...]}. */
fun APIFilter.toJsonString(): String {
    // An empty condition list yields {"conditions":[]}.
    val condList = conditions.map { it.toMap() }
    return buildJsonString(mapOf("conditions" to condList))
}

private fun buildJsonString(map: Map<String, Any?>): String {
    // Simple recursive serializer for maps/lists/primitives
    val entries = map.entries.joinToString(",") { (k, v) ->
        "\"$k\":${valueToJson(v)}"
    }
    return "{$entries}"
}

/**
 * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled
 * again; control characters become unicode escapes. Numbers and booleans stay unquoted, and any
 * other type becomes its quoted toString.
 */
private fun valueToJson(v: Any?): String = when (v) {
    null -> "null"
    is String -> "\"${v.replace("\\", "\\\\").replace("\"", "\\\"")
        .replace(Regex("[\\u0000-\\u001f]")) { "\\u%04x".format(it.value[0].code) }}\""
    is Number, is Boolean -> v.toString()
    is Map<*, *> -> buildJsonString(v as Map<String, Any?>)
    is List<*> -> "[${v.joinToString(",") { valueToJson(it) }}]"
    else -> "\"$v\""
}
