/*
 * Turns a scanned code into a device lookup and publishes the result through read-only state flows
 * for the screen. The scan handler pulls a device number out of the raw code, clears earlier
 * results and starts one cancellable lookup job. That job finds the device assignment, loads its
 * counters, resource levels and open tasks in parallel, then logs the scan with the most recent
 * location. Location updates run only between the start and stop calls and keep just the latest
 * fix. A reset cancels the lookup and returns the screen to scanning.
 */
package pro.daltevel.mps.ui.scanner

import android.app.Application
import android.location.Location
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URLDecoder
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.APIFilter
import pro.daltevel.mps.data.model.Condition
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.repository.AuthRepository
import pro.daltevel.mps.data.repository.TaskRepository

@HiltViewModel
class ScannerViewModel @Inject constructor(
    private val taskRepository: TaskRepository,
    private val authRepository: AuthRepository,
    private val application: Application
) : ViewModel() {

    /**
     * Holds the extracted device number, not the raw scanned text.
     */
    private val _scannedCode = MutableStateFlow<String?>(null)
    val scannedCode: StateFlow<String?> = _scannedCode.asStateFlow()

    private val _deviceResult = MutableStateFlow<DeviceAssignment?>(null)
    val deviceResult: StateFlow<DeviceAssignment?> = _deviceResult.asStateFlow()

    private val _deviceData = MutableStateFlow<DeviceData?>(null)
    val deviceData: StateFlow<DeviceData?> = _deviceData.asStateFlow()

    private val _resourceLevels = MutableStateFlow<List<DeviceResourceLevel>>(emptyList())
    val resourceLevels: StateFlow<List<DeviceResourceLevel>> = _resourceLevels.asStateFlow()

    private val _deviceTasks = MutableStateFlow<List<DaltevelTask>>(emptyList())
    val deviceTasks: StateFlow<List<DaltevelTask>> = _deviceTasks.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Starts true so the camera is live when the screen first opens.
     */
    private val _isScanning = MutableStateFlow(true)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    // The lookup of the last scanned code; a reset or a newer scan cancels it.
    private var lookupJob: Job? = null

    /**
     * Written by the location callback on the main looper and read by the lookup on
     * viewModelScope's main dispatcher. It stays null until updates have produced a fix.
     */
    private var lastLocation: Location? = null
    private var fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application)

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            lastLocation = result.lastLocation
        }
    }

    /**
     * Returns the subject parameter as the device number when there is one, and otherwise the code
     * unchanged. For example "mailto:a@b?subject=AB%2012" gives "AB 12", and plain "AB12" gives
     * "AB12". Any parsing exception also falls back to the raw code.
     */
    private fun extractDeviceNumber(code: String): String {
        return try {
            if (code.startsWith("mailto:", ignoreCase = true)) {
                val queryStart = code.indexOf('?')
                if (queryStart >= 0) {
                    val query = code.substring(queryStart + 1)
                    // The query is split by hand and the first non-empty subject wins; an empty
                    // subject falls through to the generic URI check.
                    for (param in query.split('&')) {
                        val parts = param.split('=', limit = 2)
                        if (parts.size == 2 && parts[0].equals("subject", ignoreCase = true)) {
                            val value = URLDecoder.decode(parts[1], "UTF-8")
                            if (value.isNotEmpty()) return value
                        }
                    }
                }
            }
            val uri = Uri.parse(code)
            // Mailto codes are skipped here because the hand-parsed branch above already covered
            // them.
            if (uri.scheme != null && uri.scheme != "mailto") {
                val queryValue = uri.getQueryParameter("subject")
                if (!queryValue.isNullOrEmpty()) return queryValue
            }
            code
        } catch (_: Exception) { code }
    }

    /**
     * Clears every result before launching, so the screen never shows data from the previous code
     * while the new lookup is running.
     */
    fun handleScannedCode(code: String) {
        val deviceNumber = extractDeviceNumber(code)
        _scannedCode.value = deviceNumber
        _isScanning.value = false
        _isLoading.value = true
        _errorMessage.value = null
        _deviceResult.value = null
        _deviceData.value = null
        _resourceLevels.value = emptyList()
        _deviceTasks.value = emptyList()

        lookupJob?.cancel()
        lookupJob = viewModelScope.launch {
            try {
                val assignments = taskRepository.findDeviceByCode(deviceNumber)
                // If the code matches several assignments, only the first is shown.
                val assignment = assignments.firstOrNull()
                if (assignment == null) {
                    _errorMessage.value = "Устройство не найдено"
                    return@launch
                }
                _deviceResult.value = assignment

                // Parallel fetch
                val countersDeferred = async { try { taskRepository.fetchDeviceData(assignment.id) } catch (_: Exception) { null } }
                val resourcesDeferred = async { try { taskRepository.fetchDeviceResourceLevels(assignment.id) } catch (_: Exception) { emptyList() } }
                val tasksDeferred = async { loadTasksForDevice(assignment) }

                // The awaits are in a fixed order, so the counters are published before the
                // resource levels even if the resource fetch finishes first.
                _deviceData.value = countersDeferred.await()
                _resourceLevels.value = resourcesDeferred.await()
                tasksDeferred.await()

                // Log the scan together with the last known location
                val loc = lastLocation
                val userId = authRepository.currentUser.value?.id
                if (userId != null) {
                    // Runs as a child of the lookup job so the loading flag can clear without
                    // waiting for it, but a reset or a newer scan cancels the log along with the
                    // lookup. It logs the raw scanned code, and with no fix yet the coordinates
                    // are null.
                    launch {
                        try {
                            taskRepository.logScannedCode(
                                taskId = assignment.id,
                                code = code,
                                userId = userId,
                                lat = loc?.latitude,
                                lon = loc?.longitude,
                                accuracy = loc?.accuracy?.toDouble()
                            )
                        } catch (_: Exception) { }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation is not reported to the screen as a lookup error.
                throw e
            } catch (e: Exception) {
                _errorMessage.value = e.localizedMessage ?: "Ошибка поиска устройства"
            } finally {
                // A cancelled lookup leaves the loading state to the reset or scan that cancelled it.
                if (isActive) _isLoading.value = false
            }
        }
    }

    /**
     * Loads the tasks for this assignment that are not completed and marks each one as assigned to
     * or initiated by the current user. On any failure the list becomes empty.
     */
    private suspend fun loadTasksForDevice(assignment: DeviceAssignment) {
        try {
            val userId = authRepository.currentUser.value?.id
            val filter = APIFilter(
                listOf(
                    Condition("completed", "<>", "true"),
                    Condition("deviceAssignment.id", "=", assignment.id)
                )
            )
            val tasks = taskRepository.fetchTasks(filter)
            _deviceTasks.value = tasks.map { task ->
                task.copy(
                    assignedToMe = task.assignedToUser?.id == userId,
                    initiatedByMe = task.initiator?.id == userId
                )
            }
        } catch (_: Exception) {
            _deviceTasks.value = emptyList()
        }
    }

    /**
     * The loading flag is cleared here because the cancelled job's finally block deliberately
     * leaves it unchanged.
     */
    fun resetScan() {
        lookupJob?.cancel()
        _isLoading.value = false
        _scannedCode.value = null
        _deviceResult.value = null
        _deviceData.value = null
        _resourceLevels.value = emptyList()
        _deviceTasks.value = emptyList()
        _errorMessage.value = null
        _isScanning.value = true
    }

    fun startLocationUpdates() {
        try {
            // Asks for high-accuracy fixes about every 5000 ms, and accepts them as often as every
            // 2000 ms when they arrive sooner.
            val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L)
                .setMinUpdateIntervalMillis(2000L)
                .build()
            // Callbacks are delivered on the main looper, the same thread that reads lastLocation.
            // Failures such as a missing location permission are ignored, which leaves
            // lastLocation unchanged.
            fusedLocationClient.requestLocationUpdates(request, locationCallback, application.mainLooper)
        } catch (_: Exception) {}
    }

    fun stopLocationUpdates() {
        try { fusedLocationClient.removeLocationUpdates(locationCallback) } catch (_: Exception) {}
    }

    /**
     * Stops the location updates so the callback does not outlive the ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        stopLocationUpdates()
    }
}
