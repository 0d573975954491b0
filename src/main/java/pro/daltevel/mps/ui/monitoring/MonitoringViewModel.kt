/*
 * Backs a device-monitoring screen. It loads the active device assignments the current user may
 * see, then starts per-assignment resource-level requests and a paged scan of active tasks, and
 * publishes each result through its own StateFlow. Search text, model selection, a low-resource
 * toggle and a task-presence filter are kept as separate flows. Getters such as groupedByOffice,
 * vendorModels and lowResourceCount recombine them on every read instead of caching. Resource
 * levels and task counts are keyed by assignment id, and resource levels are only fetched for
 * assignments already stored, so loadAssignments has to run first.
 */
package pro.daltevel.mps.ui.monitoring

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONException
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel
import pro.daltevel.mps.data.model.FileDescriptor
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskTypeEnum
import pro.daltevel.mps.data.repository.AuthRepository
import pro.daltevel.mps.data.repository.TaskRepository

/** Model name of an assignment's device; assignments without one share the placeholder model. */
internal fun modelNameOf(a: DeviceAssignment): String = a.device?.deviceModel?.deviceModelName ?: "Неизвестная модель"

/**
 * All loaders run in viewModelScope, so their coroutines are cancelled when the ViewModel is
 * cleared.
 */
@HiltViewModel
class MonitoringViewModel @Inject constructor(
    private val taskRepository: TaskRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    // Device Assignments
    private val _assignments = MutableStateFlow<List<DeviceAssignment>>(emptyList())
    /**
     * Holds only assignments that passed the client filter in loadAssignments, and stays empty
     * until the first successful load.
     */
    val assignments: StateFlow<List<DeviceAssignment>> = _assignments.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    /**
     * Covers only the assignment fetch: loadAssignments clears it once the resource and task
     * loaders are launched, not when they finish.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Search & Filters
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    fun setSearchText(text: String) { _searchText.value = text }

    // Offices
    private val _expandedOffices = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Contains group keys as produced by groupedByOffice, meaning an office id or the "no-office"
     * key.
     */
    val expandedOffices: StateFlow<Set<String>> = _expandedOffices.asStateFlow()

    // Resource levels per assignment
    private val _resourceLevels = MutableStateFlow<Map<String, List<DeviceResourceLevel>>>(emptyMap())
    /**
     * Keyed by assignment id. A failed fetch stores an empty list, so loadAllResourceLevels does
     * not request that id again.
     */
    val resourceLevels: StateFlow<Map<String, List<DeviceResourceLevel>>> = _resourceLevels.asStateFlow()

    /**
     * Ids with a resource request in flight, used to stop a second concurrent request for the same
     * id.
     */
    private val _loadingResources = MutableStateFlow<Set<String>>(emptySet())
    val loadingResources: StateFlow<Set<String>> = _loadingResources.asStateFlow()

    // Model filter
    private val _selectedModels = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Entries are names from modelNameOf, including the placeholder for assignments without a
     * model.
     */
    val selectedModels: StateFlow<Set<String>> = _selectedModels.asStateFlow()

    // Quick filters
    private val _showLowResources = MutableStateFlow(false)
    val showLowResources: StateFlow<Boolean> = _showLowResources.asStateFlow()

    fun setShowLowResources(show: Boolean) { _showLowResources.value = show }

    private val _taskFilter = MutableStateFlow(TaskPresenceFilter.ALL)
    val taskFilter: StateFlow<TaskPresenceFilter> = _taskFilter.asStateFlow()

    fun setTaskFilter(filter: TaskPresenceFilter) { _taskFilter.value = filter }

    private val _showModelPicker = MutableStateFlow(false)
    val showModelPicker: StateFlow<Boolean> = _showModelPicker.asStateFlow()

    fun setShowModelPicker(show: Boolean) { _showModelPicker.value = show }

    // Device task counts
    private val _deviceTaskCounts = MutableStateFlow<Map<String, TaskCounts>>(emptyMap())
    /**
     * Keyed by assignment id. Assignments without active tasks have no entry, and the filters read
     * a missing entry as zero.
     */
    val deviceTaskCounts: StateFlow<Map<String, TaskCounts>> = _deviceTaskCounts.asStateFlow()

    // Task Types (for create sheet)
    private val _taskTypes = MutableStateFlow<List<TaskType>>(emptyList())
    val taskTypes: StateFlow<List<TaskType>> = _taskTypes.asStateFlow()

    /**
     * Filled by loadTaskTypes with the fetched list as is, without the client filter applied in
     * loadAssignments.
     */
    private val _deviceAssignmentsForCreate = MutableStateFlow<List<DeviceAssignment>>(emptyList())

    /**
     * Works on a copy and assigns a new set, because mutating the current set in place would leave
     * the value equal and the StateFlow would not emit.
     */
    fun toggleModel(model: String) {
        val current = _selectedModels.value.toMutableSet()
        if (current.contains(model)) current.remove(model) else current.add(model)
        _selectedModels.value = current
    }

    fun clearModels() {
        _selectedModels.value = emptySet()
    }

    /**
     * Search text and picker visibility are left as they are, but hasActiveFilters reads false
     * afterwards.
     */
    fun clearFilters() {
        _selectedModels.value = emptySet()
        _showLowResources.value = false
        _taskFilter.value = TaskPresenceFilter.ALL
    }

    /**
     * Recomputed from the flows' current values on every read. It is not a flow, so a UI has to
     * read it again when those flows change.
     */
    val hasActiveFilters: Boolean
        get() = _selectedModels.value.isNotEmpty() || _showLowResources.value || _taskFilter.value != TaskPresenceFilter.ALL

    // Vendor models for model filter
    val vendorModels: List<VendorModels>
        get() {
            // Prefers a non-empty manufacturer name and falls back to guessVendor. Model names are
            // deduplicated per vendor through the set, then sorted, and vendors are sorted by
            // name.
            val dict = mutableMapOf<String, MutableSet<String>>()
            for (a in _assignments.value) {
                val model = modelNameOf(a)
                val vendor = a.device?.deviceModel?.manufacturer?.manufacturerName
                    ?.takeIf { it.isNotEmpty() }
                    ?: guessVendor(model)
                dict.getOrPut(vendor) { mutableSetOf() }.add(model)
            }
            return dict.map { (vendor, models) ->
                VendorModels(vendor, models.sorted())
            }.sortedBy { it.name }
        }

    /**
     * No selection gives the default label, and one selection gives that model's name. Three
     * selections, for example, give the plural label with "(3)".
     */
    val selectedModelsLabel: String
        get() {
            val m = _selectedModels.value
            return when {
                m.isEmpty() -> "Модель"
                m.size == 1 -> m.first()
                else -> "Модели (${m.size})"
            }
        }

    /**
     * Counts assignments with at least one resource at or below 25%. A null percentage is treated
     * as 100, so an unknown level never counts as low, and assignments whose levels have not
     * loaded are not counted.
     */
    val lowResourceCount: Int
        get() = _assignments.value.count { a ->
            _resourceLevels.value[a.id]?.any { (it.remainingPercentage ?: 100) <= 25 } == true
        }

    // Grouped by office
    val groupedByOffice: List<OfficeGroup>
        get() {
            // Filters apply in this order: search, model, low resources, task presence. Each one
            // narrows the result of the previous one.
            var filtered = _assignments.value

            val search = _searchText.value
            if (search.isNotEmpty()) {
                // The match is a case-insensitive substring test against office name, address,
                // display name or serial number, and a null field never matches.
                val q = search.lowercase()
                filtered = filtered.filter {
                    (it.office?.officeName?.lowercase()?.contains(q) == true) ||
                    (it.office?.actualAddress?.lowercase()?.contains(q) == true) ||
                    it.displayName.lowercase().contains(q) ||
                    (it.device?.serialNumber?.lowercase()?.contains(q) == true)
                }
            }

            val models = _selectedModels.value
            if (models.isNotEmpty()) {
                // Assignments with no model name match the placeholder model offered by vendorModels.
                filtered = filtered.filter { models.contains(modelNameOf(it)) }
            }

            // While the toggle is on, assignments whose levels have not loaded yet are dropped. It
            // uses the same 25% threshold as lowResourceCount.
            if (_showLowResources.value) {
                filtered = filtered.filter { a ->
                    val levels = _resourceLevels.value[a.id] ?: return@filter false
                    levels.any { (it.remainingPercentage ?: 100) <= 25 }
                }
            }

            val counts = _deviceTaskCounts.value
            // ALL leaves the list unchanged, and an assignment with no counts entry is treated as
            // having zero of each.
            when (_taskFilter.value) {
                TaskPresenceFilter.WITH_REQUEST -> filtered = filtered.filter { (counts[it.id]?.requests ?: 0) > 0 }
                TaskPresenceFilter.WITH_INCIDENT -> filtered = filtered.filter { (counts[it.id]?.incidents ?: 0) > 0 }
                else -> {}
            }

            // All assignments without an office share one group. Each group's name and address
            // come from its first item, since every item in the group has the same office id.
            val dict = filtered.groupBy { it.office?.id ?: "no-office" }
            val groups = dict.map { (key, items) ->
                val office = items.first().office
                OfficeGroup(
                    key,
                    name = office?.officeName ?: "Без офиса",
                    address = office?.actualAddress,
                    assignments = items.sortedBy { it.displayName }
                )
            }
            // Groups are sorted by their shown name, so the no-office group sorts by its
            // placeholder name among the real offices.
            return groups.sortedBy { it.name }
        }

    fun toggleOffice(officeId: String) {
        val current = _expandedOffices.value.toMutableSet()
        if (current.contains(officeId)) current.remove(officeId) else current.add(officeId)
        _expandedOffices.value = current
    }

    fun loadAssignments() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                var all = taskRepository.fetchActiveDeviceAssignments()
                val user = authRepository.currentUser.value
                val clientIds = user?.clientIds
                val clientId = user?.clientId

                // A non-empty clientIds list takes precedence over the single clientId, and with
                // neither set every assignment is kept. For example, clientIds ["a","b"] keeps
                // assignments whose client id is a or b and drops those with no client.
                if (!clientIds.isNullOrEmpty()) {
                    val ids = clientIds.toSet()
                    all = all.filter { it.client?.id != null && it.client.id in ids }
                } else if (clientId != null) {
                    all = all.filter { it.client?.id == clientId }
                }

                // Has to be stored before loadAllResourceLevels, because that method iterates
                // _assignments.
                _assignments.value = all

                // Load resource levels for all devices
                loadAllResourceLevels()

                // Load task counts
                loadDevicesWithTasks()
            } catch (e: Exception) {
                Log.e("MonitoringVM", "loadAssignments error", e)
            }
            // Runs after success and after a caught failure alike.
            _isLoading.value = false
        }
    }

    /**
     * Both fetches share one try, so a failure while fetching task types skips the assignment
     * fetch that follows.
     */
    fun loadTaskTypes() {
        viewModelScope.launch {
            try {
                _taskTypes.value = taskRepository.fetchTaskTypes()
                _deviceAssignmentsForCreate.value = taskRepository.fetchActiveDeviceAssignments()
            } catch (e: Exception) {
                Log.e("MonitoringVM", "loadTaskTypes error", e)
            }
        }
    }

    /**
     * Skips ids that already have levels, including empty lists left by failed fetches, so a
     * reload only requests assignments it has not seen.
     */
    private fun loadAllResourceLevels() {
        for (a in _assignments.value) {
            if (a.id !in _resourceLevels.value) {
                loadResourceLevels(a.id)
            }
        }
    }

    private fun loadResourceLevels(assignmentId: String) {
        // The check and the add happen before launch on the calling thread. The id is removed
        // again after the fetch, whether it succeeded or failed.
        if (assignmentId in _loadingResources.value) return
        _loadingResources.value = _loadingResources.value + assignmentId
        viewModelScope.launch {
            try {
                val levels = taskRepository.fetchDeviceResourceLevels(assignmentId)
                _resourceLevels.value = _resourceLevels.value + (assignmentId to levels)
            } catch (e: Exception) {
                _resourceLevels.value = _resourceLevels.value + (assignmentId to emptyList())
            }
            _loadingResources.value = _loadingResources.value - assignmentId
        }
    }

    /**
     * Pages in steps of 50 and stops at the first batch shorter than 50. With 120 tasks, offsets
     * 0, 50 and 100 are requested and the 20-item batch ends the loop. An exact multiple of 50
     * costs one extra request that returns an empty batch.
     */
    internal fun loadDevicesWithTasks() {
        viewModelScope.launch {
            try {
                val allTasks = mutableListOf<DaltevelTask>()
                var offset = 0
                while (true) {
                    val batch = taskRepository.fetchAllActiveTasks(offset)
                    allTasks.addAll(batch)
                    if (batch.size < 50) break
                    offset += 50
                }

                val counts = mutableMapOf<String, TaskCounts>()
                for (task in allTasks) {
                    // Tasks not linked to a device assignment are not counted.
                    val daId = task.deviceAssignment?.id ?: continue
                    val c = counts.getOrPut(daId) { TaskCounts() }
                    // Only the INCIDENT type counts as an incident. Every other type, including a
                    // null type, counts as a request.
                    counts[daId] = if (task.daltevelTaskType?.typeEnum == TaskTypeEnum.INCIDENT) {
                        c.copy(incidents = c.incidents + 1)
                    } else {
                        c.copy(requests = c.requests + 1)
                    }
                }
                // Replaces the whole map, so assignments that no longer have tasks lose their
                // entry.
                _deviceTaskCounts.value = counts
            } catch (e: Exception) {
                Log.e("MonitoringVM", "loadDevicesWithTasks error", e)
            }
        }
    }

    /**
     * Unlike the loaders, it catches nothing, so repository exceptions reach the caller.
     */
    @Throws(IOException::class, JSONException::class)
    suspend fun fetchDeviceData(assignmentId: String): DeviceData? {
        return taskRepository.fetchDeviceData(assignmentId)
    }

    /**
     * Returns a fresh result without writing it into _resourceLevels.
     */
    @Throws(IOException::class)
    suspend fun fetchDeviceResourceLevels(assignmentId: String): List<DeviceResourceLevel> {
        return taskRepository.fetchDeviceResourceLevels(assignmentId)
    }

    suspend fun fetchDeviceAssignment(id: String): DeviceAssignment {
        return taskRepository.fetchDeviceAssignment(id)
    }

    /**
     * Does not update deviceTaskCounts. loadDevicesWithTasks has to run again for the counts to
     * include the new task.
     */
    suspend fun createTask(
        header: String,
        description: String,
        typeId: String,
        deviceAssignmentId: String,
        assignedUserId: String,
        files: List<FileDescriptor>
    ) {
        taskRepository.createTask(header, description, typeId, deviceAssignmentId, assignedUserId, files)
    }

    /**
     * Case-insensitive: a keyword matches at the start of the name or after a space. Patterns are
     * tried in list order and the first hit wins, so "MFC-L2700" matches the earlier "MFC-" entry
     * before the later, shorter "MF" keyword. With no hit, the model falls into the fallback
     * group.
     */
    private fun guessVendor(modelName: String): String {
        val upper = modelName.uppercase()
        for ((keywords, vendor) in vendorPatterns) {
            if (keywords.any { upper.startsWith(it.uppercase()) || upper.contains(" ${it.uppercase()}") }) {
                return vendor
            }
        }
        return "Другие"
    }

    /**
     * Keyword lists paired with a vendor group name. Some keywords end in a hyphen or a space so
     * that they only match a whole leading token.
     */
    private val vendorPatterns = listOf(
        listOf("LaserJet", "OfficeJet", "DeskJet", "PageWide", "DesignJet", "Neverstop") to "HP",
        listOf("ECOSYS", "TASKalfa", "FS-") to "Kyocera",
        listOf("DCP-", "MFC-", "HL-", "ADS-") to "Brother",
        listOf("imageRUNNER", "i-SENSYS", "PIXMA", "imageCLASS", "LBP", "MF") to "Canon",
        listOf("WorkCentre", "VersaLink", "AltaLink", "Phaser", "ColorQube") to "Xerox",
        listOf("EcoTank", "WorkForce", "Expression", "SureColor") to "Epson",
        listOf("Aficio", "SP ", "MP ", "IM ") to "Ricoh",
        listOf("bizhub", "Konica") to "Konica Minolta",
        listOf("SCX-", "CLX-", "SL-", "ML-", "Xpress") to "Samsung",
        listOf("MX-", "BP-", "AR-") to "Sharp",
        listOf("e-STUDIO") to "Toshiba",
    )
}
