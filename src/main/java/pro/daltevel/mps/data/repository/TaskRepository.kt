/*
 * Wraps ApiService calls for login, tasks, devices, lookups and files, and turns raw HTTP bodies
 * into model objects. Task lists come from two requests for the same filter and page, which are
 * merged by task id so that state fields from the second request override those from the first.
 * Most read paths tolerate either a bare JSON array or an object with an "items" array, and turn
 * parse or HTTP failures into empty lists or null instead of throwing. completeTask and rejectTask
 * chain addComment, addFiles, getTransitionButtons and doTransition in that order. fileUrl reads
 * the base URL and current access token from authRepository.
 */
package pro.daltevel.mps.data.repository

import android.util.Base64
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import pro.daltevel.mps.data.model.APIFilter
import pro.daltevel.mps.data.model.AuthToken
import pro.daltevel.mps.data.model.Condition
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel
import pro.daltevel.mps.data.model.Employee
import pro.daltevel.mps.data.model.FileDescriptor
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.model.StateNameMap
import pro.daltevel.mps.data.model.TaskLogItem
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskUploadedFile
import pro.daltevel.mps.data.model.TransitionButton
import pro.daltevel.mps.data.model.TransitionUser
import pro.daltevel.mps.data.model.UploadedFile
import pro.daltevel.mps.data.model.UserEntityExtra
import pro.daltevel.mps.data.model.UserProfile
import pro.daltevel.mps.data.model.toJsonString
import pro.daltevel.mps.data.remote.ApiService

// ── Repository ──────────────────────────────────────────────────────────────

@Singleton
class TaskRepository @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository,
    private val moshi: Moshi
) {
    // ── Auth ────────────────────────────────────────────────────────────────

    private fun getBasicAuth(): String {
        // Builds the HTTP Basic header from the fixed client credentials, which login,
        // refreshToken and revokeToken send; NO_WRAP keeps the Base64 output on one line, since a
        // line break inside a header value would corrupt the header.
        val credentials = "client:secret"
        val encoded = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return "Basic $encoded"
    }

    /**
     * The user's username and password travel with the client Basic header; the returned AuthToken
     * goes back to the caller and is not stored by this class.
     */
    suspend fun login(username: String, password: String): AuthToken {
        return apiService.login(
            auth = getBasicAuth(),
            username = username,
            password = password
        )
    }

    /**
     * Exchanges a refresh token for a new AuthToken, authenticating with the same client Basic
     * header as login.
     */
    suspend fun refreshToken(token: String): AuthToken = apiService.refreshToken(
        auth = getBasicAuth(),
        refreshToken = token
    )

    suspend fun revokeToken(token: String) {
        // Any exception, network failures included, is swallowed, so revocation is best-effort and
        // this method never reports a failed revoke.
        try { apiService.revokeToken(getBasicAuth(), token) } catch (_: Exception) {}
    }

    suspend fun getUserInfo(): UserProfile {
        // Takes the raw response instead of a parsed model, so the body can be read once as a
        // string and then parsed twice: by Moshi for the profile and by org.json for the client
        // fields.
        val response = apiService.getUserInfo()
        if (!response.isSuccessful) {
            // A 401 gets its own message; any other non-2xx code is embedded in the text, e.g. 500
            // gives "Ошибка сервера: 500".
            throw if (response.code() == 401) Exception("Ошибка авторизации")
            else Exception("Ошибка сервера: ${response.code()}")
        }
        // An OkHttp body can be consumed only once, so it is kept as a string for both parsers
        // below; a missing body becomes an exception.
        val rawBody = response.body()?.string() ?: throw Exception("Пустой ответ")
        val profile = moshi.adapter(UserProfile::class.java)
            .fromJson(rawBody) ?: throw Exception("Ошибка данных")
        // Extract clientId from clients array
        try {
            // Only the first element of "clients" is used. An absent or empty array, or any parse
            // error, leaves clientId and clientName as Moshi set them.
            val json = org.json.JSONObject(rawBody)
            val clients = json.optJSONArray("clients")
            if (clients != null && clients.length() > 0) {
                val first = clients.getJSONObject(0)
                // optString with a null fallback yields null when the key is absent, so a missing
                // "id" or "clientName" clears the field rather than setting an empty string.
                profile.clientId = first.optString("id", null)
                profile.clientName = first.optString("clientName", null)
            }
        } catch (_: Exception) {}
        return profile
    }

    suspend fun fetchUserExtra(userId: String): UserEntityExtra = apiService.fetchUserExtra(userId)

    // ── Tasks ────────────────────────────────────────────────────────────────

    /**
     * Загружает задачи двумя запросами:
     * 1. daltevelTask-mobile-view  → поля задачи
     * 2. daltevelTask-with-state   → id + state{name, code, stateType}
     * Затем мержит: каждая задача из запроса 1, state.name — из запроса 2.
     */
    suspend fun fetchTasks(
        filter: APIFilter,
        limit: Int = 50,
        offset: Int = 0
    ): List<DaltevelTask> {
        // The filter is serialised to JSON and URL-encoded once. Both requests below share it,
        // with the same limit and offset, so their results can be matched by id.
        val encoded = URLEncoder.encode(filter.toJsonString(), "UTF-8")

        // Запрос 1: поля задачи (основной список)
        val resp1 = apiService.fetchTasks(
            limit = limit,
            offset = offset,
            view = "daltevelTask-mobile-view",
            filter = encoded
        )
        // Запрос 2: только id + state (для точного имени состояния)
        val resp2 = apiService.fetchTasks(
            limit = limit,
            offset = offset,
            view = "daltevelTask-with-state",
            filter = encoded
        )

        // If request 1 fails, its code and the first 200 characters of the error body are logged
        // and body1 becomes null. parseTaskList then returns an empty list, so the result is empty
        // whatever request 2 returned.
        val body1 = if (resp1.isSuccessful) {
            resp1.body()?.string()
        } else {
            android.util.Log.e("TaskRepo", "fetchTasks mobile-view: HTTP ${resp1.code()}: ${resp1.errorBody()?.string()?.take(200)}")
            null
        }
        // A failed request 2 is not logged; body2 becomes null, the state map is empty and every
        // task is returned without merged state.
        val body2 = if (resp2.isSuccessful) resp2.body()?.string() else null

        // Logged at error level so the body sizes show up under the default log filters.
        android.util.Log.e("TaskRepo", "fetchTasks: body1 len=${body1?.length}, body2 len=${body2?.length}")

        // Парсим основные поля из запроса 1
        val tasks = parseTaskList(body1)

        // Парсим id + state из запроса 2 и мержим по id
        val stateMap = parseTaskWithStates(body2).associateBy { it.id }

        // Tasks with no entry in the map are returned unchanged. If request 2 repeats an id,
        // associateBy keeps the last entry for it. Example: task "t1" with a matching entry whose
        // stateName is "X" comes back as a copy with stateName "X".
        return tasks.map { task ->
            val entry = stateMap[task.id]
            if (entry != null) {
                val stateName = entry.stateName
                // Worked case: for a state name found in StateNameMap, its pair supplies stateCode
                // and stateType, from which the icon and colour follow. Otherwise they fall back to
                // the state's code and stateType.
                val mapped = StateNameMap.map[stateName]
                // Only the three state fields are replaced, and every other field comes from
                // request 1. stateName is taken from the entry as it is, so a null name in request
                // 2 clears the name from request 1.
                task.copy(
                    stateName = stateName,
                    // State map: используем общую таблицу, fallback на API-коды
                    stateCode = mapped?.first ?: entry.stateCode,
                    stateType = mapped?.second ?: entry.stateType
                )
            } else {
                task
            }
        }
    }

    /** Парсит список задач через JSONArray (не зависит от @Json аннотаций) */
    private fun parseTaskList(json: String?): List<DaltevelTask> {
        // A null body, from a failed request, counts as no tasks.
        if (json == null) return emptyList()
        // Tries a bare array first, then an object holding "items". An object without "items", or
        // text that is neither shape, gives an empty list.
        val array = try {
            org.json.JSONArray(json)
        } catch (_: Exception) {
            // Попробуем как {"items": [...]}
            try {
                val obj = org.json.JSONObject(json)
                obj.optJSONArray("items") ?: return emptyList()
            } catch (_: Exception) { return emptyList() }
        }
        // Each element is parsed on its own: an element that throws is logged with its index and
        // dropped, and the other tasks survive.
        return (0 until array.length()).mapNotNull { i ->
            try {
                parseTask(array.getJSONObject(i))
            } catch (e: Exception) {
                android.util.Log.e("TaskRepo", "parseTask[$i] failed: ${e.message}")
                null
            }
        }
    }

    private fun parseTask(o: org.json.JSONObject): DaltevelTask {
        // "id" is required here and in every nested ref except office and location; a missing id
        // throws and drops the whole task in parseTaskList. For integers, -1 is the "absent"
        // marker, so a stored -1 also reads as null. Booleans are checked with has() so that an
        // absent key gives null rather than false.
        return DaltevelTask(
            id = o.getString("id"),
            number = o.optInt("number", -1).takeIf { it != -1 },
            header = o.optString("header", null),
            description = o.optString("description", null),
            completed = if (o.has("completed")) o.optBoolean("completed") else null,
            creationDate = o.optString("creationDate", null),
            dueDate = o.optString("dueDate", null),
            dateOfCompletion = o.optString("dateOfCompletion", null),
            statusRaw = o.optString("status", null),
            daltevelTaskType = o.optJSONObject("daltevelTaskType")?.let { t ->
                pro.daltevel.mps.data.model.TaskType(
                    id = t.getString("id"),
                    name = t.optString("name", null),
                    code = t.optString("code", null)
                )
            },
            initiator = o.optJSONObject("initiator")?.let { parseUserRef(it) },
            assignedToUser = o.optJSONObject("assignedToUser")?.let { parseUserRef(it) },
            assignedToGroup = o.optJSONArray("assignedToGroup")?.let { arr ->
                (0 until arr.length()).map { arr.getJSONObject(it) }.map { g ->
                    pro.daltevel.mps.data.model.GroupRef(
                        id = g.getString("id"), name = g.optString("name", null)
                    )
                }
            },
            parentTask = o.optJSONObject("parentTask")?.let { t ->
                pro.daltevel.mps.data.model.TaskRef(
                    id = t.getString("id"),
                    number = t.optInt("number", -1).takeIf { it != -1 },
                    header = t.optString("header", null)
                )
            },
            subTasks = o.optJSONArray("subTasks")?.let { arr ->
                (0 until arr.length()).map { arr.getJSONObject(it) }.map { t ->
                    pro.daltevel.mps.data.model.TaskRef(
                        id = t.getString("id"),
                        number = t.optInt("number", -1).takeIf { it != -1 },
                        header = t.optString("header", null)
                    )
                }
            },
            deviceAssignment = o.optJSONObject("deviceAssignment")?.let { parseDeviceAssignment(it) },
            office = o.optJSONObject("office")?.let { parseOffice(it) },
            client = o.optJSONObject("client")?.let { c ->
                pro.daltevel.mps.data.model.Client(
                    id = c.getString("id"),
                    clientName = c.optString("clientName", null)
                )
            }
        )
    }

    /**
     * Maps the server's "_instanceName" key onto instanceName; only "id" is required.
     */
    private fun parseUserRef(o: org.json.JSONObject): pro.daltevel.mps.data.model.UserRef =
        pro.daltevel.mps.data.model.UserRef(
            id = o.getString("id"),
            name = o.optString("name", null),
            instanceName = o.optString("_instanceName", null)
        )

    /**
     * Parses the nested device, device-model and manufacturer tree with the same rules as
     * parseTask. The assignment, device, model, manufacturer, client and department need "id",
     * while office and location do not.
     */
    private fun parseDeviceAssignment(o: org.json.JSONObject): pro.daltevel.mps.data.model.DeviceAssignment =
        pro.daltevel.mps.data.model.DeviceAssignment(
            id = o.getString("id"),
            instanceNameAuto = o.optString("_instanceName", null),
            device = o.optJSONObject("device")?.let { d ->
                pro.daltevel.mps.data.model.Device(
                    id = d.getString("id"),
                    deviceNumber = d.optString("deviceNumber", null),
                    serialNumber = d.optString("serialNumber", null),
                    instanceNameAuto = d.optString("_instanceName", null),
                    managed = if (d.has("managed")) d.optBoolean("managed") else null,
                    deviceModel = d.optJSONObject("deviceModel")?.let { dm ->
                        pro.daltevel.mps.data.model.DeviceModel(
                            id = dm.getString("id"),
                            deviceModelName = dm.optString("deviceModelName", null),
                            speedBlack = dm.optInt("speedBlack", -1).takeIf { it != -1 },
                            speedColor = dm.optInt("speedColor", -1).takeIf { it != -1 },
                            maxMonthlyDutyCycle = dm.optInt("maxMonthlyDutyCycle", -1).takeIf { it != -1 },
                            supportedInterfaces = dm.optString("supportedInterfaces", null),
                            manufacturer = dm.optJSONObject("manufacturer")?.let { m ->
                                pro.daltevel.mps.data.model.Manufacturer(
                                    id = m.getString("id"),
                                    manufacturerName = m.optString("manufacturerName", null),
                                    shortName = m.optString("shortName", null)
                                )
                            }
                        )
                    }
                )
            },
            client = o.optJSONObject("client")?.let { c ->
                pro.daltevel.mps.data.model.Client(id = c.getString("id"), clientName = c.optString("clientName", null))
            },
            office = o.optJSONObject("office")?.let { parseOffice(it) },
            location = o.optJSONObject("location")?.let {
                // Only the display name of the location is kept, so no id is required.
                pro.daltevel.mps.data.model.InstanceName(instanceName = it.optString("_instanceName", null))
            },
            department = o.optJSONObject("department")?.let { dep ->
                pro.daltevel.mps.data.model.Department(id = dep.getString("id"), name = dep.optString("name", null))
            },
            isActive = if (o.has("isActive")) o.optBoolean("isActive") else null,
            endDateTime = o.optString("endDateTime", null)
        )

    /**
     * Every field is optional, including id, so an office without an id never causes its task to
     * be dropped.
     */
    private fun parseOffice(o: org.json.JSONObject): pro.daltevel.mps.data.model.Office =
        pro.daltevel.mps.data.model.Office(
            id = o.optString("id", null),
            officeName = o.optString("officeName", null),
            actualAddress = o.optString("actualAddress", null)
        )


    /** Парсит массив [{id, state:{name, code, stateType}}] */
    private data class TaskStateEntry(val id: String, val stateName: String?, val stateCode: String?, val stateType: String?)
    /**
     * Accepts the same two shapes as parseTaskList but parses all or nothing: one element without
     * "id" throws, the object fallback then fails on array text, and the result is empty. Every
     * task is then returned unmerged.
     */
    private fun parseTaskWithStates(json: String?): List<TaskStateEntry> {
        if (json == null) return emptyList()
        return try {
            val arr = org.json.JSONArray(json)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // optString without a fallback returns "" for a missing key; ifEmpty turns that
                // into null, so an absent state name, code or type becomes null.
                val id = o.getString("id")
                val state = o.optJSONObject("state")
                TaskStateEntry(
                    id,
                    state?.optString("name")?.ifEmpty { null },
                    state?.optString("code")?.ifEmpty { null },
                    state?.optString("stateType")?.ifEmpty { null }
                )
            }
        } catch (_: Exception) {
            // Reached when the body is not a bare array; it is read as an object wrapping "items".
            try {
                // Может быть {"items": [...]}
                val obj = org.json.JSONObject(json)
                // An object without "items" counts as no states.
                val arr = obj.optJSONArray("items") ?: return emptyList()
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    val id = o.getString("id")
                    val state = o.optJSONObject("state")
                    TaskStateEntry(
                        id,
                        state?.optString("name")?.ifEmpty { null },
                        state?.optString("code")?.ifEmpty { null },
                        state?.optString("stateType")?.ifEmpty { null }
                    )
                }
            } catch (_: Exception) { emptyList() }
        }
    }

    // ── Filter presets ───────────────────────────────────────────────────────

    val notCompletedCondition =
        Condition(property = "completed", operator = "<>", value = "true")

    /**
     * Uses the default page size of 50; callers page by raising offset.
     */
    suspend fun fetchAllActiveTasks(offset: Int = 0): List<DaltevelTask> =
        fetchTasks(
            filter = APIFilter(conditions = listOf(notCompletedCondition)),
            offset = offset
        )

    /**
     * No offset or limit is passed, so only the first 50 matching tasks are returned.
     */
    suspend fun fetchTasksForUser(userId: String): List<DaltevelTask> =
        fetchTasks(APIFilter(conditions = listOf(
            notCompletedCondition,
            Condition("assignedToUser.id", "=", userId)
        )))

    /**
     * As in fetchTasksForUser, this returns only the first default page of 50.
     */
    suspend fun fetchTasksInitiatedBy(userId: String): List<DaltevelTask> =
        fetchTasks(APIFilter(conditions = listOf(
            notCompletedCondition,
            Condition("initiator.id", "=", userId)
        )))

    /**
     * The count comes from the X-Total-Count response header and the body is ignored.
     */
    suspend fun fetchActiveTasksCount(): Int {
        val encoded = URLEncoder.encode(APIFilter(conditions = listOf(notCompletedCondition)).toJsonString(), "UTF-8")
        val response = apiService.fetchTasksCount(filter = encoded)
        // A missing or non-numeric header gives 0. The response status is not checked, so an error
        // without the header also gives 0.
        return response.headers()["X-Total-Count"]?.toIntOrNull() ?: 0
    }

    suspend fun createTask(
        header: String,
        description: String,
        taskTypeId: String,
        deviceAssignmentId: String?,
        assignedUserId: String?,
        files: List<FileDescriptor>
    ): DaltevelTask {
        // Nullable ids are written as JSONObject.NULL because org.json's put with a Kotlin null
        // removes the key; explicit null keeps every key in the body.
        val body = org.json.JSONObject().apply {
            put("typeId", taskTypeId)
            put("header", header)
            put("description", description)
            put("deviceAssignmentId", deviceAssignmentId ?: org.json.JSONObject.NULL)
            put("assignToId", assignedUserId ?: org.json.JSONObject.NULL)
            put("clientId", org.json.JSONObject.NULL)
            // With no files, the key holds JSON null rather than an empty array; a file with no
            // name is sent with "".
            if (files.isEmpty()) put("uploadedFilesDescriptors", org.json.JSONObject.NULL)
            else put("uploadedFilesDescriptors", org.json.JSONArray().apply {
                files.forEach { f -> put(org.json.JSONObject().apply { put("id", f.id); put("name", f.name ?: "") }) }
            })
        }
        // Serialised to a string and sent with an application/json content type, as every JSON
        // body in this class is.
        val requestBody = body.toString().toRequestBody("application/json".toMediaType())
        return apiService.createTask(requestBody)
    }

    // ── Transitions ──────────────────────────────────────────────────────────

    suspend fun getTransitionButtons(taskId: String): List<TransitionButton> {
        // The body is {"taskId": ...}; completeTask and rejectTask pick a transition id from the
        // returned buttons.
        val body = JSONObject().put("taskId", taskId).toString().toRequestBody("application/json".toMediaType())
        return apiService.getTransitionButtons(body)
    }

    suspend fun getAllowedUsersForTransition(taskId: String, transitionId: String): List<TransitionUser> {
        // Sends both ids so the server can list the users allowed as assignees for that
        // transition.
        val body = JSONObject().put("taskId", taskId).put("transitionId", transitionId)
            .toString().toRequestBody("application/json".toMediaType())
        return apiService.getAllowedUsersForTransition(body)
    }

    suspend fun doTransition(taskId: String, transitionId: String, assigneeId: String?) {
        val body = org.json.JSONObject().apply {
            put("taskId", taskId)
            put("transitionId", transitionId)
            // A null assignee goes out as explicit JSON null, which completeTask and rejectTask
            // always send.
            put("assigneeId", assigneeId ?: org.json.JSONObject.NULL)
        }.toString().toRequestBody("application/json".toMediaType())
        val response = apiService.doTransition(body)
        // A non-2xx response throws with the code and up to 300 characters of the error body, e.g.
        // "Ошибка 409: ...".
        if (!response.isSuccessful) {
            val errorBody = response.errorBody()?.string()?.take(300) ?: ""
            throw Exception("Ошибка ${response.code()}: $errorBody")
        }
    }

    suspend fun takeToWork(taskId: String) {
        // The task id is nested as {"task": {"id": ...}} rather than sent flat.
        val body = org.json.JSONObject().apply { put("task", JSONObject().put("id", taskId)) }
            .toString().toRequestBody("application/json".toMediaType())
        val response = apiService.takeToWork(body)
        if (!response.isSuccessful) throw Exception("Ошибка ${response.code()}")
    }

    suspend fun addComment(taskId: String, comment: String) {
        // SimpleDateFormat uses the device's default time zone; Locale.US keeps the digits ASCII
        // whatever the user's locale is.
        val date = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US)
            .format(java.util.Date())
        val body = org.json.JSONObject().apply {
            put("daltevelTask", JSONObject().put("id", taskId))
            put("comment", comment)
            put("date", date)
        }.toString().toRequestBody("application/json".toMediaType())

        val response = apiService.addComment(body)
        // Only a status of 400 or higher triggers the entity fallback. Other unsuccessful statuses
        // return quietly, and the first failure itself is never thrown.
        if (!response.isSuccessful && response.code() >= 400) {
            // Fallback to entity API
            addCommentViaEntity(taskId, comment)
        }
    }

    /**
     * Posts the comment directly as a log-item entity, tagged with _entityName for the item and
     * the nested task and with type COMMENT. The timestamp is formatted again, so it is later than
     * the failed attempt. It throws if this also fails.
     */
    private suspend fun addCommentViaEntity(taskId: String, comment: String) {
        val date = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US)
            .format(java.util.Date())
        val body = org.json.JSONObject().apply {
            put("_entityName", "printers_DaltevelTaskLogItem")
            put("daltevelTask", org.json.JSONObject().put("_entityName", "printers_DaltevelTask").put("id", taskId))
            put("comment", comment)
            put("type", "COMMENT")
            put("date", date)
        }.toString().toRequestBody("application/json".toMediaType())
        val response = apiService.addCommentViaEntity(body)
        if (!response.isSuccessful) {
            throw Exception("Ошибка комментария ${response.code()}: ${response.errorBody()?.string()?.take(300) ?: ""}")
        }
    }

    /**
     * Attaches already uploaded files, by descriptor id, to the task; a null name is sent as "".
     */
    suspend fun addFiles(taskId: String, files: List<FileDescriptor>) {
        val body = org.json.JSONObject().apply {
            put("daltevelTask", org.json.JSONObject().put("id", taskId))
            put("uploadedFilesDescriptors", org.json.JSONArray().apply {
                files.forEach { f -> put(org.json.JSONObject().put("id", f.id).put("name", f.name ?: "")) }
            })
        }.toString().toRequestBody("application/json".toMediaType())
        // The response is not inspected, so this method reports nothing about the outcome.
        apiService.addFiles(body)
    }

    /**
     * Order matters: the comment and files are added before the transition, which can move the
     * task into a state where they may no longer be accepted.
     */
    suspend fun completeTask(taskId: String, comment: String, files: List<FileDescriptor>) {
        if (comment.trim().isNotEmpty()) addComment(taskId, comment.trim())
        if (files.isNotEmpty()) addFiles(taskId, files)
        // The first button whose lowercased name contains one of the stems wins. "Завершить"
        // becomes "завершить", which contains "заверш". If nothing matches or the button has no
        // transition id, no transition is made and no error is raised, though the comment and
        // files stay added.
        val buttons = getTransitionButtons(taskId)
        val btn = buttons.firstOrNull { btn ->
            val n = btn.name.lowercase()
            n.contains("заверш") || n.contains("закры") || n.contains("complet")
        }
        btn?.transitionDto?.id?.let { transId -> doTransition(taskId, transId, null) }
    }

    /**
     * Same sequence as completeTask. The comment is trimmed and sent only if non-blank, and files
     * only if the list is non-empty.
     */
    suspend fun rejectTask(taskId: String, comment: String, files: List<FileDescriptor>) {
        if (comment.trim().isNotEmpty()) addComment(taskId, comment.trim())
        if (files.isNotEmpty()) addFiles(taskId, files)
        val buttons = getTransitionButtons(taskId)
        // The stems are checked against the lowercased name in order, and the first matching
        // button in server order is used. With no match, the task keeps its state.
        val btn = buttons.firstOrNull { btn ->
            val n = btn.name.lowercase()
            n.contains("верну") || n.contains("назад") || n.contains("reject") || n.contains("redirect")
        }
        btn?.transitionDto?.id?.let { transId -> doTransition(taskId, transId, null) }
    }

    // ── Task logs & files ────────────────────────────────────────────────────

    suspend fun fetchTaskLogs(taskId: String): List<TaskLogItem> {
        // Selects log items belonging to one task.
        val filter = APIFilter(conditions = listOf(
            Condition(property = "daltevelTask.id", operator = "=", value = taskId)
        ))
        val encoded = URLEncoder.encode(filter.toJsonString(), "UTF-8")
        val response = apiService.fetchTaskLogs(filter = encoded)
        // The status is not checked: an error response has no body() and yields an empty list, as
        // does an unparsable body.
        val body = response.body()?.string() ?: return emptyList()
        return parseList<TaskLogItem>(body) ?: emptyList()
    }

    /**
     * Mirrors fetchTaskLogs, filtering uploaded files by task id.
     */
    suspend fun fetchTaskFiles(taskId: String): List<TaskUploadedFile> {
        val filter = APIFilter(conditions = listOf(
            Condition(property = "daltevelTask.id", operator = "=", value = taskId)
        ))
        val encoded = URLEncoder.encode(filter.toJsonString(), "UTF-8")
        val response = apiService.fetchTaskFiles(filter = encoded)
        val body = response.body()?.string() ?: return emptyList()
        return parseList<TaskUploadedFile>(body) ?: emptyList()
    }

    // ── Devices ──────────────────────────────────────────────────────────────

    suspend fun fetchDeviceAssignment(id: String): DeviceAssignment = apiService.fetchDeviceAssignment(id)

    /**
     * Lists only assignments whose isActive is true, using a view that includes office data.
     */
    suspend fun fetchActiveDeviceAssignments(): List<DeviceAssignment> {
        val filter = APIFilter(conditions = listOf(Condition(property = "isActive", operator = "=", value = "true")))
        val encoded = URLEncoder.encode(filter.toJsonString(), "UTF-8")
        val response = apiService.fetchDeviceAssignments(
            view = "device-assignment-with-office",
            filter = encoded
        )
        return parseList(response.body()?.string()) ?: emptyList()
    }

    suspend fun findDeviceByCode(code: String): List<DeviceAssignment> {
        // The inner group ORs the two device fields, and the outer list adds the isActive check.
        // Code "ABC123" matches an active assignment whose serialNumber or deviceNumber equals
        // "ABC123" exactly.
        val filter = APIFilter(conditions = listOf(
            Condition(
                conditions = listOf(
                    Condition(property = "device.serialNumber", operator = "=", value = code),
                    Condition(property = "device.deviceNumber", operator = "=", value = code)
                ),
                group = "OR"
            ),
            Condition(property = "isActive", operator = "=", value = "true")
        ))
        val encoded = URLEncoder.encode(filter.toJsonString(), "UTF-8")
        val response = apiService.fetchDeviceAssignments(
            view = "device-assignment-client-view",
            filter = encoded
        )
        return parseList(response.body()?.string()) ?: emptyList()
    }

    /**
     * The assignment reference carries _entityName beside the id. The result is null for a non-2xx
     * status, an empty body or JSON that Moshi cannot read.
     */
    suspend fun fetchDeviceData(assignmentId: String): DeviceData? {
        val body = org.json.JSONObject().apply {
            put("deviceAssignment", org.json.JSONObject().apply {
                put("id", assignmentId); put("_entityName", "printers_DeviceAssignment")
            })
        }.toString().toRequestBody("application/json".toMediaType())
        val response = apiService.fetchDeviceData(body)
        if (!response.isSuccessful) return null
        val str = response.body()?.string() ?: return null
        return try { moshi.adapter(DeviceData::class.java).fromJson(str) } catch (_: Exception) { null }
    }

    suspend fun fetchDeviceResourceLevels(assignmentId: String): List<DeviceResourceLevel> {
        val filter = APIFilter(conditions = listOf(
            Condition(property = "deviceAssignment.id", operator = "=", value = assignmentId)
        ))
        val encoded = URLEncoder.encode(filter.toJsonString(), "UTF-8")
        val response = apiService.fetchDeviceResourceLevels(filter = encoded)
        return parseList(response.body()?.string()) ?: emptyList()
    }

    // ── Lookups ──────────────────────────────────────────────────────────────

    suspend fun fetchTaskTypes(): List<TaskType> {
        // Parse failure gives an empty list.
        val response = apiService.fetchTaskTypes()
        val all = parseList<TaskType>(response.body()?.string()) ?: return emptyList()
        // The comparison is exact and case-sensitive, so only the codes "Incident" and "request"
        // pass; a type with a null code is dropped.
        return all.filter { it.code in listOf("Incident", "request") }
    }

    /**
     * Unfiltered list; a parse failure or missing body gives an empty list.
     */
    suspend fun fetchEmployees(): List<Employee> {
        val response = apiService.fetchEmployees()
        return parseList(response.body()?.string()) ?: emptyList()
    }

    // ── Files ────────────────────────────────────────────────────────────────

    suspend fun uploadFile(data: ByteArray, name: String, mimeType: String): UploadedFile {
        // toMediaType throws IllegalArgumentException on a malformed MIME string.
        val requestBody = data.toRequestBody(mimeType.toMediaType())
        // Sent as a multipart form field named "file" with the given file name.
        val part = MultipartBody.Part.createFormData("file", name, requestBody)
        return apiService.uploadFile(part)
    }

    /**
     * bytes() reads the whole file into memory. Any exception or missing body gives null.
     */
    suspend fun downloadFile(fileId: String): ByteArray? = try {
        val response = apiService.downloadFile(fileId)
        response.body()?.bytes()
    } catch (_: Exception) { null }

    fun fileUrl(fileId: String): String {
        var base = authRepository.baseUrl.trimEnd('/')
        if (!base.startsWith("http://") && !base.startsWith("https://")) base = "https://$base"
        // Without a token, the plain file URL is returned.
        val token = authRepository.accessToken ?: return "$base/files/$fileId"
        // Encoding keeps characters such as '+', '/' and '=' in the token intact inside the query
        // string.
        val encodedToken = java.net.URLEncoder.encode(token, "UTF-8")
        return "$base/files/$fileId?access_token=$encodedToken"
    }

    // ── Scan logging ─────────────────────────────────────────────────────────

    suspend fun logScannedCode(taskId: String, code: String, userId: String, lat: Double?, lon: Double?, accuracy: Double?) {
        val body = org.json.JSONObject().apply {
            put("taskId", taskId)
            put("scannedCode", code)
            put("userId", userId)
            if (lat != null && lon != null) {
                put("latitude", lat); put("longitude", lon)
                put("accuracy", accuracy ?: 0.0)
                put("error", org.json.JSONObject.NULL)
            } else put("error", "Location unavailable")
        }
        // The payload is built but not sent anywhere.
    }

    // ── Generic JSON array parser (plain array or {"items": [...]}) ──────────
    private inline fun <reified T> parseList(json: String?): List<T>? {
        // Null input gives null, and callers turn it into an empty list. reified T lets Moshi
        // build the List<T> type at run time.
        if (json == null) return null
        val type = Types.newParameterizedType(List::class.java, T::class.java)
        // Unlike parseTaskList, one unreadable element makes the whole parse fail.
        return try {
            val adapter: JsonAdapter<List<T>> = moshi.adapter(type)
            adapter.fromJson(json)
        } catch (_: Exception) {
            try {
                // Fallback for an object wrapper: the "items" array is re-serialised and parsed
                // again; a missing "items" or a second failure gives null.
                val arr = org.json.JSONObject(json).optJSONArray("items") ?: return null
                val adapter: JsonAdapter<List<T>> = moshi.adapter(type)
                adapter.fromJson(arr.toString())
            } catch (_: Exception) { null }
        }
    }
}
