/*
 * Declares the Retrofit endpoints of the backend REST API: OAuth token calls, user info, task
 * search and single-task fetch, workflow services, employees, device data and file
 * upload/download. Paths are relative and carry no leading slash, so they resolve under the base
 * URL's path; AuthInterceptor rewrites each request's scheme, host and path prefix when it is
 * installed. Workflow calls take a RequestBody that the caller has already serialised. Many calls
 * return the raw Response<ResponseBody>, and the caller must check the status code and parse the
 * body itself.
 */
package pro.daltevel.mps.data.remote

import pro.daltevel.mps.data.model.AuthToken
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.model.TransitionButton
import pro.daltevel.mps.data.model.TransitionUser
import pro.daltevel.mps.data.model.UploadedFile
import pro.daltevel.mps.data.model.UserEntityExtra
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every call is a suspend function. For those declared to return a model type, Retrofit throws an
 * HttpException on a non-2xx status; Response-returning calls do not throw on HTTP errors. Filters
 * marked encoded = true are sent without further percent-encoding, so callers must URL-encode the
 * JSON themselves. fetchTasks defaults to newest-first order ("-creationDate") with pages of 50
 * starting at offset 0.
 */
interface ApiService {

    // ── Auth ──────────────────────────────────────────────────────────────

    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun login(
        @Header("Authorization") auth: String,
        @Field("grant_type") grantType: String = "password",
        @Field("username") username: String,
        @Field("password") password: String
    ): AuthToken

    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun refreshToken(
        @Header("Authorization") auth: String,
        @Field("grant_type") grantType: String = "refresh_token",
        @Field("refresh_token") refreshToken: String
    ): AuthToken

    /**
     * The raw response is returned, so a failed revocation surfaces only through its status code,
     * not as an exception.
     */
    @FormUrlEncoded
    @POST("oauth/revoke")
    suspend fun revokeToken(
        @Header("Authorization") auth: String,
        @Field("token") token: String
    ): Response<ResponseBody>

    // ── User Info ─────────────────────────────────────────────────────────

    @GET("services/printers_UserInfoService/getUserInfo")
    suspend fun getUserInfo(): Response<ResponseBody>

    // ── Tasks ─────────────────────────────────────────────────────────────

    @GET("entities/printers_DaltevelTask/search")
    suspend fun fetchTasks(
        @Query("sort") sort: String = "-creationDate",
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
        @Query("view") view: String,
        @Query(value = "filter", encoded = true) filter: String
    ): Response<ResponseBody>

    /**
     * Лёгкий запрос для подсчёта задач: limit=1 и returnCount=true.
     */
    @GET("entities/printers_DaltevelTask/search")
    suspend fun fetchTasksCount(
        @Query("view") view: String = "daltevelTask-with-state",
        @Query("limit") limit: Int = 1,
        @Query("returnCount") returnCount: Boolean = true,
        @Query(value = "filter", encoded = true) filter: String,
    ): Response<ResponseBody>

    /**
     * taskId is inserted as a path segment, and no view parameter is sent, so the server's default
     * view decides which fields come back.
     */
    @GET("entities/printers_DaltevelTask/{taskId}")
    suspend fun fetchTask(@Path("taskId") taskId: String): DaltevelTask

    // ── Workflow ───────────────────────────────────────────────────────────

    @POST("services/printers_MobileApiService/getTransitionButtons")
    suspend fun getTransitionButtons(
        @Body body: RequestBody
    ): List<TransitionButton>

    /**
     * Performs the state change described by the caller-built body; the result is left unparsed
     * for the caller to inspect.
     */
    @POST("services/printers_MobileApiService/doTransition")
    suspend fun doTransition(
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * Posts a comment through the workflow service; addCommentViaEntity below creates the log-item
     * entity directly as an alternative path.
     */
    @POST("services/printers_WorkflowApiService/addCommentToTask")
    suspend fun addComment(
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * Like the other workflow calls, the target task and user are carried only inside the
     * caller-built body.
     */
    @POST("services/printers_WorkflowApiService/takeToWork")
    suspend fun takeToWork(
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * This creates a printers_DaltevelTaskLogItem entity from the given body. The response is
     * returned raw.
     */
    @POST("entities/printers_DaltevelTaskLogItem")
    suspend fun addCommentViaEntity(
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * Fetches every task type with no filter or paging parameters.
     */
    @GET("entities/printers_DaltevelTaskType")
    suspend fun fetchTaskTypes(): Response<ResponseBody>

    /**
     * Attaches files to a task through the caller-built body. The files are typically uploaded
     * first with uploadFile, which returns an UploadedFile.
     */
    @POST("services/printers_MobileApiService/addFilesToTask")
    suspend fun addFiles(@Body body: RequestBody): Response<ResponseBody>

    /**
     * Unlike the other workflow posts, the reply is parsed into a DaltevelTask, so an error status
     * throws instead of being returned.
     */
    @POST("services/printers_MobileApiService/createTask")
    suspend fun createTask(@Body body: RequestBody): DaltevelTask

    // ── Employees ─────────────────────────────────────────────────────────

    @GET("entities/printers_DaltevelUser")
    suspend fun fetchEmployees(
        @Query("view") view: String = "daltevelUser-view-edit"
    ): Response<ResponseBody>

    // ── Device ────────────────────────────────────────────────────────────

    @POST("services/printers_DeviceDataService/getLatestDeviceData")
    suspend fun fetchDeviceData(@Body body: RequestBody): Response<ResponseBody>

    /**
     * Загружает расширенную сущность DaltevelUser для указанного userId
     * (по умолчанию с view `daltevelUser-view-edit`).
     */
    @GET("entities/printers_DaltevelUser/{userId}")
    suspend fun fetchUserExtra(
        @Path("userId") userId: String,
        @Query("view") view: String = "daltevelUser-view-edit",
    ): UserEntityExtra

    /**
     * Возвращает уровни ресурсов устройства.
     * REST URL: /entities/printers_DeviceResourceLevel/search
     * Фильтр — URL-кодированный JSON в параметре `filter`.
     */
    @GET("entities/printers_DeviceResourceLevel/search")
    suspend fun fetchDeviceResourceLevels(
        @Query("view") view: String = "device-resource-levels-view",
        @Query(value = "filter", encoded = true) filter: String,
    ): Response<ResponseBody>

    /**
     * Поиск назначений устройств (DeviceAssignment).
     * REST URL: /entities/printers_DeviceAssignment/search
     */
    @GET("entities/printers_DeviceAssignment/search")
    suspend fun fetchDeviceAssignments(
        @Query("view") view: String,
        @Query(value = "filter", encoded = true) filter: String,
    ): Response<ResponseBody>

    /**
     * Получить одну запись DeviceAssignment по id с указанной view.
     */
    @GET("entities/printers_DeviceAssignment/{id}")
    suspend fun fetchDeviceAssignment(
        @Path("id") id: String,
        @Query("view") view: String = "deviceAssignment-view",
    ): DeviceAssignment

    /**
     * Логи задачи.
     * REST URL: /entities/printers_DaltevelTaskLogItem/search
     */
    @GET("entities/printers_DaltevelTaskLogItem/search")
    suspend fun fetchTaskLogs(
        @Query("view") view: String = "daltevelTaskLogItem",
        @Query(value = "filter", encoded = true) filter: String,
    ): Response<ResponseBody>

    /**
     * Файлы, прикреплённые к задаче (printers_DaltevelTaskUploadedFile).
     *   /entities/printers_DaltevelTaskUploadedFile/search
     */
    @GET("entities/printers_DaltevelTaskUploadedFile/search")
    suspend fun fetchTaskFiles(
        @Query("view") view: String = "daltevel-upload-files-view",
        @Query(value = "filter", encoded = true) filter: String,
    ): Response<ResponseBody>

    /**
     * Загрузка файла в систему (multipart/form-data).
     */
    @Multipart
    @POST("files")
    suspend fun uploadFile(@Part file: MultipartBody.Part): UploadedFile

    /** Скачивание файла по id (raw bytes). */
    @GET("files/{fileId}")
    suspend fun downloadFile(@Path("fileId") fileId: String): Response<ResponseBody>

    // ── Allowed users for transition ──────────────────────────────────────

    /**
     * Возвращает список пользователей, на которых можно перевести задачу.
     */
    @POST("services/printers_MobileApiService/getAllowedUsersForTransition")
    suspend fun getAllowedUsersForTransition(
        @Body body: RequestBody
    ): List<TransitionUser>
}
