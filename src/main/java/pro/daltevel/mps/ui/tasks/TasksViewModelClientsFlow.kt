/*
 * Wraps a task-list flow so each emitted list becomes sorted, unique client id-name pairs via
 * TasksViewModelClientsCollector.
 */
package pro.daltevel.mps.ui.tasks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pro.daltevel.mps.data.model.DaltevelTask

internal class TasksViewModelClientsFlow(
    private val upstream: Flow<List<DaltevelTask>>,
) : Flow<List<Pair<String, String>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<String, String>>>) {
        // Cold: every collect call starts a fresh upstream collection.
        upstream.collect(TasksViewModelClientsCollector(collector))
    }
}
