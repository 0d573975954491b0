package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.TaskType

/** Maps an item index to the key of the task type at that index */
class TaskTypeKey(
    private val key: (TaskType) -> Any,
    private val items: List<TaskType>
) : (Int) -> Any {
    /**
     * Index must be within items' bounds, or the list access throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
