/*
 * Emits, once per task list from the source, the distinct statuses present in that list, sorted by
 * AvailableStatusesComparator. A status code is stateCode, with statusRaw as the fallback, the
 * same key the filtered flow uses for its status filter.
 */
package pro.daltevel.mps.ui.tasks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pro.daltevel.mps.data.model.DaltevelTask

/**
 * Emits the distinct statuses found in the task list, sorted.
 */
class TasksViewModelStatusFlow(
    private val source: Flow<List<DaltevelTask>>
) : Flow<List<TasksViewModel.StatusInfo>> {
    override suspend fun collect(collector: FlowCollector<List<TasksViewModel.StatusInfo>>) {
        source.collect { tasks ->
            val uniqueStatuses = mutableMapOf<String, TasksViewModel.StatusInfo>()
            tasks.forEach { task ->
                val code = task.stateCode ?: task.statusRaw
                val name = task.displayStateName
                if (code != null && name != null) {
                    // The first task seen with a code sets its name, color and icon, and later
                    // tasks with that code are ignored. Tasks lacking a code or a display name add
                    // nothing.
                    if (!uniqueStatuses.containsKey(code)) {
                        uniqueStatuses[code] = TasksViewModel.StatusInfo(
                            code = code,
                            name = name,
                            color = task.stateColor,
                            icon = task.stateIcon
                        )
                    }
                }
            }
            
            collector.emit(uniqueStatuses.values.sortedWith(AvailableStatusesComparator()))
        }
    }
}
