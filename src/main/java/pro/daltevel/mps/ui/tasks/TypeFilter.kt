/*
 * Task type filter options, each carrying the Russian label shown to users.
 */
package pro.daltevel.mps.ui.tasks

enum class TypeFilter(val displayName: String) {
    ALL("Все"),
    INCIDENT("Инциденты"),
    REQUEST("Заявки")
}
