/*
 * Shows one task in a sheet and loads its transition buttons, history and files when it opens and
 * again on each reload. A LaunchedEffect keyed on the task and on reloadCount starts two loads
 * side by side. Their results go into holders that TaskDetailSheetLazyContent reads and writes.
 * The comment, finish, transition, device and image sheets are drawn after the main sheet, each
 * shown by its own holder. Finishing closes this sheet through onDismiss. A comment or a
 * transition instead raises reloadCount, which restarts the loads.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel
import pro.daltevel.mps.data.model.TaskLogItem
import pro.daltevel.mps.data.model.TaskUploadedFile
import pro.daltevel.mps.data.model.TransitionButton

/**
 * Task detail sheet: header, assignee, comment, workflow actions, device, details, history and
 * files (TaskDetailSheetLazyContent), with a button that finishes the task with a comment. It owns
 * the state holders the lazy content takes and opens the comment, finish, transition, device and
 * image sheets from them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TaskDetailSheet(task: DaltevelTask, vm: TasksViewModel, onDismiss: () -> Unit) {
    val showComment = remember { mutableStateOf(false) }
    val showFinish = remember { mutableStateOf(false) }
    // Set only while the transition buttons are being fetched, and cleared whether the fetch
    // succeeds or fails.
    val isLoadingTransitions = remember { mutableStateOf(false) }
    val transitionButtons = remember { mutableStateOf<List<TransitionButton>>(emptyList()) }
    val isActionLoading = remember { mutableStateOf(false) }
    // A non-null value opens TransitionSheet for that button. Setting it back to null closes the
    // sheet.
    val activeTransition = remember { mutableStateOf<TransitionButton?>(null) }
    val actionError = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val showDeviceDetail = remember { mutableStateOf(false) }
    // deviceData, deviceResourceLevels and enrichedAssignment are read in this function only by
    // the device sheet below.
    val deviceData = remember { mutableStateOf<DeviceData?>(null) }
    val deviceResourceLevels = remember { mutableStateOf<List<DeviceResourceLevel>>(emptyList()) }
    val enrichedAssignment = remember { mutableStateOf<DeviceAssignment?>(null) }
    val logs = remember { mutableStateOf<List<TaskLogItem>>(emptyList()) }
    val uploadedFiles = remember { mutableStateOf<List<TaskUploadedFile>>(emptyList()) }
    val isLoadingLogs = remember { mutableStateOf(false) }
    // Holds the id of the file to preview. Null means no preview is shown.
    val showImagePreview = remember { mutableStateOf<String?>(null) }
    // Raised after a comment or a transition, so the buttons and the history are read again.
    val reloadCount = remember { mutableIntStateOf(0) }

    // When the task changes or reloadCount is raised, the running effect is cancelled and both
    // loads start again.
    LaunchedEffect(task, reloadCount.intValue) {
        // The two child coroutines run at the same time, so a slow history load does not hold back
        // the buttons.
        launch {
            isLoadingTransitions.value = true
            try {
                transitionButtons.value = vm.fetchTransitionButtons(task.id)
            } catch (e: Exception) {
                // Both loads write into actionError, so a later failure replaces an earlier
                // message. On failure the lists keep their previous values.
                actionError.value = e.localizedMessage
            }
            isLoadingTransitions.value = false
        }
        launch {
            isLoadingLogs.value = true
            try {
                logs.value = vm.fetchTaskLogs(task.id)
                // Files are fetched only after the logs succeed. If fetchTaskLogs throws, the file
                // list is not refreshed.
                uploadedFiles.value = vm.fetchTaskFiles(task.id)
            } catch (e: Exception) {
                actionError.value = e.localizedMessage
            }
            isLoadingLogs.value = false
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // TaskDetailSheetLazyContent returns a lazy-list-scope function, which is applied to
            // this LazyColumn's scope.
            TaskDetailSheetLazyContent(
                task = task,
                showComment = showComment,
                isLoadingTransitions = isLoadingTransitions,
                transitionButtons = transitionButtons,
                isActionLoading = isActionLoading,
                activeTransition = activeTransition,
                actionError = actionError,
                scope = scope,
                showDeviceDetail = showDeviceDetail,
                vm = vm,
                deviceData = deviceData,
                deviceResourceLevels = deviceResourceLevels,
                enrichedAssignment = enrichedAssignment,
                logs = logs,
                uploadedFiles = uploadedFiles,
                isLoadingLogs = isLoadingLogs,
                showImagePreview = showImagePreview,
            )(this)
        }
        // The button is shown when completed is false or null, and hidden only when it is true. It
        // is disabled while a workflow action is loading.
        if (task.completed != true) {
            Button(
                onClick = { showFinish.value = true },
                enabled = !isActionLoading.value,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) {
                Text("Завершить задачу", fontWeight = FontWeight.SemiBold)
            }
        }
    }

    if (showComment.value) {
        CommentSheet(
            task = task,
            vm = vm,
            forFinish = false,
            onDismiss = { showComment.value = false },
            onDone = {
                showComment.value = false
                reloadCount.intValue++
            },
        )
    }
    if (showFinish.value) {
        // A finished task leaves the active list, so its sheet closes too.
        CommentSheet(
            task = task,
            vm = vm,
            forFinish = true,
            onDismiss = { showFinish.value = false },
            onDone = {
                showFinish.value = false
                onDismiss()
            },
        )
    }
    activeTransition.value?.let { transition ->
        TransitionSheet(
            task = task,
            transition = transition,
            vm = vm,
            isActionLoading = isActionLoading,
            onDismiss = { activeTransition.value = null },
            onDone = {
                activeTransition.value = null
                reloadCount.intValue++
            },
        )
    }
    if (showDeviceDetail.value) {
        (enrichedAssignment.value ?: task.deviceAssignment)?.let { assignment ->
            DeviceDetailSheet(
                assignment = assignment,
                deviceData = deviceData.value,
                resourceLevels = deviceResourceLevels.value,
                onDismiss = { showDeviceDetail.value = false },
            )
        }
    }
    showImagePreview.value?.let { fileId ->
        ImagePreview(fileId = fileId, vm = vm, onDismiss = { showImagePreview.value = null })
    }
}
