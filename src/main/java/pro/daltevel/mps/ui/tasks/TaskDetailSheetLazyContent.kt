/*
 * Builds the item list of a task detail sheet as a function object that a lazy list calls with its
 * LazyListScope. The constructor holds the task, a view model, a coroutine scope and many
 * MutableState holders shared with the caller. invoke reads several of those states to decide
 * which items exist and passes the holders on to the item builders, so rows can read and write the
 * same state. The items come in a fixed order: header, optional user, comment, transitions and
 * error, optional device, details, then logs and files, then a footer.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.model.TaskLogItem
import pro.daltevel.mps.data.model.TaskUploadedFile
import pro.daltevel.mps.data.model.TransitionButton

/**
 * Implementing (LazyListScope) -> Unit lets an instance be passed where a lazy list expects its
 * content lambda.
 */
internal class TaskDetailSheetLazyContent(
    private val task: DaltevelTask,
    private val showComment: MutableState<Boolean>,
    private val isLoadingTransitions: MutableState<Boolean>,
    private val transitionButtons: MutableState<List<TransitionButton>>,
    private val isActionLoading: MutableState<Boolean>,
    private val activeTransition: MutableState<TransitionButton?>,
    private val actionError: MutableState<String?>,
    private val scope: CoroutineScope,
    private val showDeviceDetail: MutableState<Boolean>,
    private val vm: TasksViewModel,
    private val deviceData: MutableState<DeviceData?>,
    private val deviceResourceLevels: MutableState<List<DeviceResourceLevel>>,
    private val enrichedAssignment: MutableState<DeviceAssignment?>,
    private val logs: MutableState<List<TaskLogItem>>,
    private val uploadedFiles: MutableState<List<TaskUploadedFile>>,
    private val isLoadingLogs: MutableState<Boolean>,
    private val showImagePreview: MutableState<String?>
) : (LazyListScope) -> Unit {

    /**
     * The .value reads here run in the list's content block, so a change to those states makes the
     * list rebuild its set of items.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
                // Task header
                item { taskHeaderItem(task) }

                // Assigned user
                task.assignedToUser?.let { user ->
                    item { assignedUserItem(user) }
                }

                // Comment button
                item {
                    // The whole MutableState is passed rather than its value, so the item can
                    // change it.
                    commentItem(showComment)
                }

                // Transition buttons
                if (isLoadingTransitions.value || transitionButtons.value.isNotEmpty()) {
                    // The row stays while transitions load, and it also stays once they load if at
                    // least one button came back; if none did, it disappears.
                    item {
                        transitionButtonsItem(
                            isLoadingTransitions = isLoadingTransitions,
                            transitionButtons = transitionButtons,
                            isActionLoading = isActionLoading,
                            activeTransition = activeTransition
                        )
                    }
                }

                // Action error banner
                if (actionError.value != null) {
                    // Shown only while actionError holds a message; setting the state to null
                    // removes the row.
                    item {
                        actionErrorItem(actionError)
                    }
                }

                // Device card (if assigned)
                task.deviceAssignment?.let { assignment ->
                    item {
                        // The device item gets the scope and view model along with state holders
                        // it can fill, such as deviceData and enrichedAssignment.
                        deviceItem(
                            scope = scope,
                            showDeviceDetail = showDeviceDetail,
                            vm = vm,
                            assignment = assignment,
                            deviceData = deviceData,
                            deviceResourceLevels = deviceResourceLevels,
                            enrichedAssignment = enrichedAssignment
                        )
                    }
                }

                // Task details
                item { taskDetailsItem(task) }

                // Logs & files header
                item { logsHeaderItem(logs, uploadedFiles) }

                // Loading logs
                if (isLoadingLogs.value) {
                    // Loading takes priority: the placeholder shows even if old logs or files are
                    // still held.
                    item { loadingLogsPlaceholder() }
                } else if (logs.value.isEmpty() && uploadedFiles.value.isEmpty()) {
                    // The empty placeholder needs both lists empty; if either has entries, the
                    // else branch runs.
                    item { emptyLogsPlaceholder() }
                } else {
                    // Log items, newest first
                    val sortedLogs = logs.value.sortedByDescending { it.date ?: "" }
                    // Sorting compares date strings, so newest-first holds only if they sort in
                    // time order as text. Keys from logKey and fileKey share one list, so they
                    // must not collide, since Compose rejects duplicate keys.
                    items(
                        count = sortedLogs.size,
                        key = { index -> logKey(sortedLogs[index]) }
                    ) { index ->
                        val log = sortedLogs[index]
                        // remember keeps one lambda per row across recompositions. It writes the
                        // chosen file id into showImagePreview, which the caller owns.
                        val onOpenImage = remember { { fileId: String -> showImagePreview.value = fileId } }
                        LogRow(
                            log = log,
                            vm = vm,
                            onOpenImage = onOpenImage
                        )
                    }

                    // File items, newest first
                    val sortedFiles = uploadedFiles.value.sortedByDescending { it.createTs ?: "" }
                    // File rows follow every log row rather than being merged by date, and they
                    // are ordered by createTs compared as text.
                    items(
                        count = sortedFiles.size,
                        key = { index -> fileKey(sortedFiles[index]) }
                    ) { index ->
                        val file = sortedFiles[index]
                        // This is the same stable per-row callback as for logs, so both row kinds
                        // open the preview through one shared state.
                        val onOpenImage = remember { { fileId: String -> showImagePreview.value = fileId } }
                        FileRow(
                            file = file,
                            vm = vm,
                            onOpenImage = onOpenImage
                        )
                    }
                }

                // The footer is emitted after every branch, so it is always the last item.
                item { footerPlaceholder() }
        }
    }
}
