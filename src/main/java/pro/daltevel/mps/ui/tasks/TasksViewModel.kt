/*
 * Holds the task list screen state: the loaded tasks, loading, paging and error flags, filter
 * choices and reference data, each exposed read-only as a StateFlow over a private or internal
 * MutableStateFlow. loadTasks picks its fetch path from the current user's canSeeAllTasks: either
 * a first page of active tasks merged with personal and initiated tasks, or only those two lists.
 * It then tags each task with assignedToMe and initiatedByMe and replaces the list. loadMoreTasks
 * appends later pages of active tasks, using activeTasksFetched as the offset, and works only
 * after loadTasks has set hasMoreTasks. filteredTasks, availableStatuses and availableClients are
 * derived from the list and the filters; task creation, transitions, completion and rejection call
 * the repository and then loadTasks.
 */
package pro.daltevel.mps.ui.tasks

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel
import pro.daltevel.mps.data.model.Employee
import pro.daltevel.mps.data.model.FileDescriptor
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.model.TaskLogItem
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskUploadedFile
import pro.daltevel.mps.data.model.TransitionButton
import pro.daltevel.mps.data.model.TransitionUser
import pro.daltevel.mps.data.repository.AuthRepository
import pro.daltevel.mps.data.repository.TaskRepository

/**
 * Both repositories, and several state flows below, are internal rather than private, so classes
 * in the same module can reach them through the instance passed to the helper classes as this.
 */
@HiltViewModel
class TasksViewModel @Inject constructor(
    internal val taskRepository: TaskRepository,
    internal val authRepository: AuthRepository
) : ViewModel() {

    // Raw state from repository
    internal val _tasks = MutableStateFlow<List<DaltevelTask>>(emptyList())
    /**
     * The unfiltered list, replaced as a whole by loadTasks and extended by loadMoreTasks; screens
     * that honour the filters read filteredTasks instead.
     */
    val tasks: StateFlow<List<DaltevelTask>> = _tasks.asStateFlow()

    // Loading and error state
    internal val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * True from the start of a page fetch until that page is merged or fails, so loadMoreTasks
     * ignores calls made while a page is in flight.
     */
    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    /**
     * Starts false and is cleared at the start of every loadTasks, so paging can begin only after
     * loadTasks has seen a full first page.
     */
    private val _hasMoreTasks = MutableStateFlow(false)
    val hasMoreTasks: StateFlow<Boolean> = _hasMoreTasks.asStateFlow()

    /**
     * Set only by a failing loadTasks, from the exception's localizedMessage, which can itself be
     * null; failures in loadMoreTasks and the CRUD methods do not touch it.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Filters
    private val _taskFilter = MutableStateFlow(TaskFilter.ASSIGNED_TO_ME)
    /**
     * Defaults to ASSIGNED_TO_ME, but loadTasks forces ALL for users whose role is a client.
     */
    val taskFilter: StateFlow<TaskFilter> = _taskFilter.asStateFlow()

    private val _typeFilter = MutableStateFlow(TypeFilter.ALL)
    val typeFilter: StateFlow<TypeFilter> = _typeFilter.asStateFlow()

    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    // Status, client and assignee filters
    private val _statusFilter = MutableStateFlow<String?>(null)
    val statusFilter: StateFlow<String?> = _statusFilter.asStateFlow()

    private val _clientFilter = MutableStateFlow<String?>(null)
    val clientFilter: StateFlow<String?> = _clientFilter.asStateFlow()

    private val _assigneeFilter = MutableStateFlow<String?>(null)
    val assigneeFilter: StateFlow<String?> = _assigneeFilter.asStateFlow()

    /**
     * Only compared with the size of a returned page; fetchAllActiveTasks is given just an offset,
     * so this value decides hasMoreTasks and does not set how many tasks are requested.
     */
    private val pageSize = 50

    // Active tasks fetched page by page; the offset of the next page (the list also holds the
    // merged personal and initiated tasks, which are not part of the pages).
    private var activeTasksFetched = 0

    // Reference data
    internal val _taskTypes = MutableStateFlow<List<TaskType>>(emptyList())
    val taskTypes: StateFlow<List<TaskType>> = _taskTypes.asStateFlow()
    internal val _employees = MutableStateFlow<List<Employee>>(emptyList())
    val employees: StateFlow<List<Employee>> = _employees.asStateFlow()
    internal val _deviceAssignments = MutableStateFlow<List<DeviceAssignment>>(emptyList())
    val deviceAssignments: StateFlow<List<DeviceAssignment>> = _deviceAssignments.asStateFlow()

    // Total task count
    internal val _totalTasksCount = MutableStateFlow<Int?>(null)
    /**
     * Null until a count is loaded, and set back to null by reset.
     */
    val totalTasksCount: StateFlow<Int?> = _totalTasksCount.asStateFlow()

    /**
     * Collects currentUser for as long as viewModelScope lives, so every later login or logout
     * emission is seen here.
     */
    init {
        Log.e("TasksVM", "INIT: ViewModel created")
        viewModelScope.launch {
            Log.e("TasksVM", "INIT: collecting currentUser")
            // Keeps the last non-null id, so a null emission on logout does not trigger a reset by
            // itself. For the sequence A, null, B, reset runs when B arrives; for A, null, A it
            // never runs.
            var lastUserId: String? = null
            authRepository.currentUser.collect { user ->
                Log.e("TasksVM", "INIT: currentUser=${user?.id}")
                // Another user (account switch, new login) must not see the previous user's list.
                if (user != null && lastUserId != null && user.id != lastUserId) reset()
                if (user != null) lastUserId = user.id
                // Runs after any reset, so whatever it does for the new user starts from cleared
                // state; null emissions are passed on as well.
                InitUserCollector(this@TasksViewModel).emit(user)
            }
        }
    }

    // Computed filtered tasks (depends on filters)
    val filteredTasks: StateFlow<List<DaltevelTask>> = TasksViewModelFilteredFlow(
        // The order is fixed: TasksViewModelFilteredFlow reads the values by position.
        arrayOf<Flow<Any?>>(_tasks, _searchText, _taskFilter, _typeFilter, _statusFilter, _clientFilter, _assigneeFilter),
        this
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    data class StatusInfo(val code: String, val name: String, val color: androidx.compose.ui.graphics.Color, val icon: String)

    /**
     * One entry per status code (stateCode, else statusRaw), sorted by name.
     */
    val availableStatuses: StateFlow<List<StatusInfo>> = TasksViewModelStatusFlow(_tasks)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * One entry per client id (the task's client, else its device's client), named by the first
     * task seen with that id and sorted by name. Tasks missing either value are left out.
     */
    val availableClients: StateFlow<List<Pair<String, String>>> = TasksViewModelClientsFlow(_tasks)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Public actions
    fun setTaskFilter(filter: TaskFilter) {
        _taskFilter.value = filter
    }

    fun setTypeFilter(filter: TypeFilter) {
        _typeFilter.value = filter
    }

    fun setSearchText(text: String) {
        _searchText.value = text
    }

    /**
     * These setters only change filter state: filteredTasks recomputes from the list already
     * loaded, and nothing is fetched again.
     */
    fun setStatusFilter(status: String?) { _statusFilter.value = status }
    fun setClientFilter(clientId: String?) { _clientFilter.value = clientId }
    fun setAssigneeFilter(assignee: String?) { _assigneeFilter.value = assignee }

    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Fires a coroutine and returns at once, so suspending callers such as createTask do not wait
     * for the refresh. If two calls overlap, the one that assigns _tasks last decides the list.
     */
    fun loadTasks() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            // Cleared before any fetch so that loadMoreTasks cannot append pages while the list is
            // being rebuilt.
            _hasMoreTasks.value = false

            // 1. Get current user from StateFlow or wait for it
            val user = authRepository.currentUser.value
                ?: withTimeoutOrNull(10000) {
                    // Waits at most 10000 ms for a user. On timeout the result is null, and the
                    // branch below turns off loading and returns without touching the list.
                    UserLoader(this@TasksViewModel).load()
                }
            System.out.println("TasksVM loadTasks user=${user?.id}, role=${user?.role}")
            Log.e("TasksVM", "loadTasks user=${user?.id}, role=${user?.role}")
            if (user == null) {
                System.out.println("TasksVM user is null, returning")
                _isLoading.value = false
                return@launch
            }

            // Auto-switch to ALL tasks for clients
            if (user.role.isClient) {
                // Applied on every load, so a client's own filter choice is overwritten each time
                // tasks are reloaded.
                _taskFilter.value = TaskFilter.ALL
            }

            // Task types only for users who see all tasks
            if (user.canSeeAllTasks) {
                // These children run alongside the task fetch. isLoading is cleared below without
                // waiting for them, so reference data may arrive after the list.
                launch { TaskTypesLoader(this@TasksViewModel).load() }
            }

            // 2. Load reference data in parallel (don't block task loading)
            launch { EmployeesLoader(this@TasksViewModel).load() }
            launch { DeviceAssignmentsLoader(this@TasksViewModel).load() }
            launch { TotalTasksCountLoader(this@TasksViewModel).load() }

            // 3. Load tasks
            try {
                val userId = user.id
                val showAll = user.canSeeAllTasks
                val role = user.role
                val canSeeAll = user.canSeeAllTasks
                Log.e("TasksVM", "loadTasks: userId=$userId, showAll=$showAll, role=$role, canSeeAll=$canSeeAll")

                val fetchedTasks = if (showAll) {
                    // Users who see all tasks: load all active tasks + personal ones
                    val loadedAll = taskRepository.fetchAllActiveTasks(0)
                    Log.e("TasksVM", "fetchAllActiveTasks returned ${loadedAll.size}")
                    // The next page's offset counts only this page, not the personal and initiated
                    // tasks merged in below.
                    activeTasksFetched = loadedAll.size

                    // A failing personal or initiated fetch becomes an empty list, so the tasks
                    // that did load are still shown and no error is reported.
                    val personalTasks = try { taskRepository.fetchTasksForUser(userId) } catch (e: Exception) {
                        Log.e("TasksVM", "fetchTasksForUser failed", e)
                        emptyList()
                    }
                    val initiatedTasks = try { taskRepository.fetchTasksInitiatedBy(userId) } catch (e: Exception) {
                        Log.e("TasksVM", "fetchTasksInitiatedBy failed", e)
                        emptyList()
                    }
                    Log.e("TasksVM", "personal=${personalTasks.size}, initiated=${initiatedTasks.size}")

                    // Active tasks come first, then personal and initiated ones not already
                    // present by id. For example, active [1,2], personal [2,3] and initiated [3,4]
                    // give [1,2,3,4]; each add scans the whole list.
                    val merged = loadedAll.toMutableList()
                    (personalTasks + initiatedTasks).forEach { t ->
                        if (merged.none { it.id == t.id }) merged.add(t)
                    }
                    merged
                } else {
                    // Otherwise: load only assigned to me + initiated by me
                    val assigned = try { taskRepository.fetchTasksForUser(userId) } catch (e: Exception) {
                        Log.e("TasksVM", "fetchTasksForUser failed", e)
                        emptyList()
                    }
                    val initiated = try { taskRepository.fetchTasksInitiatedBy(userId) } catch (e: Exception) {
                        Log.e("TasksVM", "fetchTasksInitiatedBy failed", e)
                        emptyList()
                    }
                    Log.e("TasksVM", "assigned=${assigned.size}, initiated=${initiated.size}")

                    // The same first-wins merge by id, with assigned tasks first and then
                    // initiated tasks not already present.
                    val merged = assigned.toMutableList()
                    initiated.forEach { t ->
                        if (merged.none { it.id == t.id }) merged.add(t)
                    }
                    merged
                }

                Log.e("TasksVM", "Total tasks loaded: ${fetchedTasks.size}")

                // The flags are recomputed from ids on every load; a task with no assignee or no
                // initiator gets false for that flag.
                _tasks.value = fetchedTasks.map { task ->
                    task.copy(
                        assignedToMe = task.assignedToUser?.id == userId,
                        initiatedByMe = task.initiator?.id == userId
                    )
                }
                // More pages are assumed only when a full page of 50 came back. If the total
                // is an exact multiple of 50, one more empty fetch is needed to clear this. Set only
                // now that the list is replaced, so no page is merged into the list being replaced.
                if (showAll) _hasMoreTasks.value = activeTasksFetched == pageSize
            } catch (e: Exception) {
                Log.e("TasksVM", "loadTasks failed", e)
                // The previous list stays visible and hasMoreTasks stays false, so paging is
                // blocked until a later successful load.
                _errorMessage.value = e.localizedMessage
            }
            // Reached after both success and a caught failure; only the early return for a null
            // user skips it, and that path clears the flag itself.
            _isLoading.value = false
        }
    }

    fun loadMoreTasks() {
        // Does nothing while a page is in flight, before loadTasks has found a full first page, or
        // after a short page has been returned.
        if (_isLoadingMore.value || !_hasMoreTasks.value) return
        // Pagination only for users who see all tasks
        val user = authRepository.currentUser.value ?: return
        // Users limited to their own tasks never page; their whole list comes from loadTasks.
        if (!user.canSeeAllTasks) return
        viewModelScope.launch {
            _isLoadingMore.value = true
            try {
                // Re-check current user inside coroutine
                val freshUser = authRepository.currentUser.value ?: return@launch
                val userId = freshUser.id
                // The offset counts only the active tasks fetched page by page, not the personal and
                // initiated tasks merged in by loadTasks; tasks already present are skipped by id.
                val loadedMore = taskRepository.fetchAllActiveTasks(activeTasksFetched)
                // Advances by what actually came back. Starting from 50, a page of 50 moves the
                // offset to 100, and a page of 12 moves it to 62.
                activeTasksFetched += loadedMore.size
                // A full page of 50 keeps paging on; any shorter page, including an empty one,
                // ends it.
                _hasMoreTasks.value = loadedMore.size == pageSize
                val mapped = loadedMore.map { task ->
                    task.copy(
                        assignedToMe = task.assignedToUser?.id == userId,
                        initiatedByMe = task.initiator?.id == userId
                    )
                }
                // Reads the list as it is after the fetch, so tasks added or replaced in the
                // meantime are kept, and duplicates are skipped by id.
                val merged = _tasks.value.toMutableList()
                mapped.forEach { t -> if (merged.none { it.id == t.id }) merged.add(t) }
                _tasks.value = merged
            } catch (e: Exception) {
                // A failed page ends paging until the next loadTasks and reports no error message.
                _hasMoreTasks.value = false
            }
            _isLoadingMore.value = false
        }
    }

    // Task CRUD
    suspend fun createTask(
        header: String,
        description: String,
        typeId: String,
        deviceAssignmentId: String?,
        assignedUserId: String?,
        files: List<FileDescriptor>
    ) {
        // Exceptions from creation reach the caller, and in that case no files are attached and
        // nothing is reloaded. The returned id is used to attach the files.
        val created = taskRepository.createTask(header, description, typeId, deviceAssignmentId, assignedUserId, files)
        if (files.isNotEmpty()) {
            try {
                // Errors while attaching files are swallowed, so the task still counts as created
                // and the list is reloaded.
                taskRepository.addFiles(created.id, files)
            } catch (e: Exception) {
            }
        }
        // loadTasks only launches the refresh, so this method returns before the new list arrives.
        loadTasks()
    }

    suspend fun doTransition(
        taskId: String,
        transitionId: String,
        assigneeId: String?
    ) {
        // If the transition throws, the exception reaches the caller and the list is not reloaded.
        taskRepository.doTransition(taskId, transitionId, assigneeId)
        loadTasks()
    }

    suspend fun completeTask(taskId: String, comment: String, files: List<FileDescriptor>) {
        taskRepository.completeTask(taskId, comment, files)
        loadTasks()
    }

    suspend fun rejectTask(taskId: String, comment: String, files: List<FileDescriptor>) {
        taskRepository.rejectTask(taskId, comment, files)
        loadTasks()
    }

    suspend fun addComment(taskId: String, comment: String, files: List<FileDescriptor>) {
        // Files are attached before the comment is posted; if attaching fails, the comment is not
        // posted. Neither step reloads the list.
        if (files.isNotEmpty()) {
            taskRepository.addFiles(taskId, files)
        }
        taskRepository.addComment(taskId, comment)
    }

    /**
     * These pass-throughs return repository results directly and do not touch any state in this
     * view model.
     */
    suspend fun fetchTaskLogs(taskId: String): List<TaskLogItem> = taskRepository.fetchTaskLogs(taskId)
    suspend fun fetchTaskFiles(taskId: String): List<TaskUploadedFile> = taskRepository.fetchTaskFiles(taskId)
    suspend fun fetchTransitionButtons(taskId: String): List<TransitionButton> = taskRepository.getTransitionButtons(taskId)
    suspend fun fetchAllowedUsers(taskId: String, transitionId: String): List<TransitionUser> = taskRepository.getAllowedUsersForTransition(taskId, transitionId)
    suspend fun fetchDeviceData(assignmentId: String): DeviceData? = taskRepository.fetchDeviceData(assignmentId)
    suspend fun fetchDeviceResourceLevels(assignmentId: String): List<DeviceResourceLevel> = taskRepository.fetchDeviceResourceLevels(assignmentId)
    suspend fun fetchDeviceAssignment(assignmentId: String): DeviceAssignment? = taskRepository.fetchDeviceAssignment(assignmentId)
    suspend fun downloadFile(fileId: String): ByteArray? = taskRepository.downloadFile(fileId)

    /**
     * Restores every list, count and filter to its initial value. isLoading, isLoadingMore and the
     * page offset are left as they are, and loadTasks sets the offset again on its next run for
     * users who see all tasks.
     */
    fun reset() {
        _tasks.value = emptyList()
        _taskTypes.value = emptyList()
        _deviceAssignments.value = emptyList()
        _employees.value = emptyList()
        _searchText.value = ""
        _totalTasksCount.value = null
        _statusFilter.value = null
        _clientFilter.value = null
        _assigneeFilter.value = null
        _taskFilter.value = TaskFilter.ASSIGNED_TO_ME
        _typeFilter.value = TypeFilter.ALL
        _hasMoreTasks.value = false
        _errorMessage.value = null
    }
}
