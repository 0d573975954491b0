/*
 * Filters and sorts a task list each time any of the combined input flows emits. It reads the
 * tasks, the query and the filters from fixed positions in the array. The steps run in a fixed
 * order: text search, assigned or initiated filter, type, status, bound-client area, client and
 * assignee, each narrowing the previous result, then a sort by creation date, newest first. The
 * current user is read from the view model's auth repository on each recomputation, not taken from
 * the combined values.
 */
package pro.daltevel.mps.ui.tasks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import pro.daltevel.mps.data.model.DaltevelTask

/**
 * Combines the task list with the active search and filter values and emits the filtered, sorted tasks.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class TasksViewModelFilteredFlow(
    private val flows: Array<Flow<Any?>>,
    private val viewModel: TasksViewModel
) : Flow<List<DaltevelTask>> {
    override suspend fun collect(collector: FlowCollector<List<DaltevelTask>>) {
        // combine emits only after every flow in the array has emitted once. The unchecked casts
        // require positions 0 to 6 to hold a task list, a String, a TaskFilter, a TypeFilter and
        // three nullable Strings, in that order; a wrong type throws ClassCastException.
        combine(
            *flows
        ) { values ->
            val tasks = values[0] as List<DaltevelTask>
            val query = values[1] as String
            val taskFilter = values[2] as TaskFilter
            val typeFilter = values[3] as TypeFilter
            val statusFilter = values[4] as String?
            val clientFilter = values[5] as String?
            val assigneeFilter = values[6] as String?

            var filtered = tasks

            // 1. Text Search
            if (query.isNotEmpty()) {
                // The number is matched case-sensitively as a digit substring, so query "12"
                // matches task number 3120.
                filtered = filtered.filter {
                    (it.header?.contains(query, ignoreCase = true) ?: false) ||
                    (it.description?.contains(query, ignoreCase = true) ?: false) ||
                    (it.number?.toString()?.contains(query) ?: false)
                }
            }

            // 2. Task Type Filter (Assigned/Created)
            val userId = viewModel.authRepository.currentUser.value?.id
            filtered = when (taskFilter) {
                // With no logged-in user, userId is null, so this keeps tasks whose assignee is
                // null or has a null id.
                TaskFilter.ASSIGNED_TO_ME -> filtered.filter { it.assignedToUser?.id == userId }
                TaskFilter.INITIATED_BY_ME -> filtered.filter { it.initiator?.id == userId }
                else -> filtered
            }

            // 3. Type Filter (Incident/Request)
            filtered = when (typeFilter) {
                // The code comparison is exact and case-sensitive.
                TypeFilter.INCIDENT -> filtered.filter { it.daltevelTaskType?.code == "Incident" }
                TypeFilter.REQUEST -> filtered.filter { it.daltevelTaskType?.code == "request" }
                else -> filtered
            }

            // 4. Status Filter (Server Code)
            if (statusFilter != null) {
                // stateCode takes precedence; statusRaw is compared only when stateCode is null.
                filtered = filtered.filter { (it.stateCode ?: it.statusRaw) == statusFilter }
            }

            // Keep tasks of the user's bound clients, or tasks the user takes part in
            val boundClientIds = viewModel.authRepository.currentUser.value?.clientIds
            // A null or empty bound list skips this step. With clientIds [5], a task of client 7
            // survives only if the user assigned or initiated it.
            if (!boundClientIds.isNullOrEmpty()) {
                val boundSet = boundClientIds.toSet()
                filtered = filtered.filter { task ->
                    val taskClientId = task.client?.id ?: task.deviceAssignment?.client?.id
                    val inBoundArea = taskClientId != null && boundSet.contains(taskClientId)
                    val isParticipant = task.assignedToUser?.id == userId || task.initiator?.id == userId
                    
                    inBoundArea || isParticipant
                }
            }

            // Filter by Client ID: a client user's own client, otherwise the picked client
            val currentUser = viewModel.authRepository.currentUser.value
            // A client-role user is pinned to their own clientId, and the picked client applies
            // only when that id is null.
            val clientId = if (currentUser?.role?.isClient == true) currentUser.clientId ?: clientFilter else clientFilter

            if (clientId != null) {
                filtered = filtered.filter { 
                    it.client?.id == clientId || it.deviceAssignment?.client?.id == clientId 
                }
            }

            // Filter by Assignee
            if (assigneeFilter != null) {
                // Tasks with no assignee are dropped whenever an assignee filter is set.
                filtered = filtered.filter { it.assignedToUser?.id == assigneeFilter }
            }

            // 5. Sort descending
            filtered.sortedWith(CreationDateDescendingComparator())
        }.collect(collector)
    }
}
