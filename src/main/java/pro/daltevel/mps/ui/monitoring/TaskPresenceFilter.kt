package pro.daltevel.mps.ui.monitoring

/**
 * Filter by whether a request or an incident is present.
 */
enum class TaskPresenceFilter(val displayName: String) {
    /**
     * displayName is user-facing label text; declaration order fixes ordinal and entries order.
     */
    ALL("Все"),
    WITH_REQUEST("Есть заявка"),
    WITH_INCIDENT("Есть инцидент")
}
