/*
 * Looks up a displayed state name by exact string match and returns a pair of a state key and a
 * state kind; a name not listed gives null from get.
 */
package pro.daltevel.mps.data.model

/**
 * Several names can share one key, and the same key can come with different kinds, as
 * assigned_to_performer does with INITIAL and NORMAL.
 */
object StateNameMap {
    /** Maps Russian state names → (state key, state kind) */
    val map: Map<String, Pair<String, String>> = mapOf(
        "В работе"                    to ("in_progress"           to "NORMAL"),
        "Завершена"                   to ("finished"              to "TERMINAL"),
        "Отменена"                    to ("cancelled"             to "TERMINAL"),
        "На проверке"                 to ("verification"          to "NORMAL"),
        "На проверке инициатора"      to ("verification"          to "NORMAL"),
        "Назначена на группу"         to ("assigned_to_group"     to "INITIAL"),
        "Назначена"                   to ("assigned_to_performer" to "INITIAL"),
        "Назначена на исполнителя"    to ("assigned_to_performer" to "NORMAL"),
        "Назначена на оператора"      to ("assigned_to_operator"  to "NORMAL"),
    )
}
