package pro.daltevel.mps.ui.tasks

import kotlinx.coroutines.flow.FlowCollector
import pro.daltevel.mps.data.model.DaltevelTask

/**
 * Эмитит уникальных клиентов задач (id и имя), отсортированных по имени,
 * для выпадающего списка фильтра. Клиент берётся из задачи, а если его нет —
 * из привязки устройства.
 */
internal class TasksViewModelClientsCollector(
    private val collector: FlowCollector<List<Pair<String, String>>>,
) : FlowCollector<List<DaltevelTask>> {
    override suspend fun emit(value: List<DaltevelTask>) {
        val seen = mutableSetOf<String>()
        val clients = value.mapNotNull { task ->
            val client = task.client ?: task.deviceAssignment?.client
            val name = client?.clientName
            // seen.add runs only after both null checks, so a nameless occurrence does not mark
            // its id as seen and a later named one is still listed; the first name found per id
            // wins.
            if (client != null && name != null && seen.add(client.id)) {
                client.id to name
            } else {
                null
            }
        }.sortedBy { it.second }
        collector.emit(clients)
    }
}
