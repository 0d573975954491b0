/*
 * Three task filter options, each holding a Russian display label.
 */
package pro.daltevel.mps.ui.tasks

enum class TaskFilter(val displayName: String) {
    ALL("Все"),
    ASSIGNED_TO_ME("На мне"),
    INITIATED_BY_ME("Я инициатор")
}
