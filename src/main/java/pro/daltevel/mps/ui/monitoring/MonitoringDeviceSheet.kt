/*
 * Shows one device assignment in a bottom sheet and loads three more reads for it in a
 * LaunchedEffect keyed on the assignment id. The results go into remembered states with the same
 * key, so opening another device resets them. Each LazyColumn item reads those states, so each
 * card fills in as its read finishes. The request and incident types are picked from taskTypes and
 * handed to the header item together with onCreateTask. The counters and resources cards render
 * the loaded data, and counterText formats the page counts.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Scanner
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskTypeEnum
import pro.daltevel.mps.ui.components.InfoRow
import pro.daltevel.mps.ui.components.typeIcon
import pro.daltevel.mps.ui.theme.BrandNavy
import pro.daltevel.mps.util.formatTaskDate
import pro.daltevel.mps.ui.tasks.typeColor

/**
 * Device sheet of the monitoring tab: header with the request and incident buttons, task counts,
 * device details, counters and resource levels. The last three are read when the sheet opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MonitoringDeviceSheet(
    assignment: DeviceAssignment,
    vm: MonitoringViewModel,
    taskCounts: TaskCounts,
    taskTypes: List<TaskType>,
    onCreateTask: (DeviceAssignment, TaskType) -> Unit,
    onDismiss: () -> Unit,
) {
    // enriched starts as the passed assignment, so the header and details have data before
    // fetchDeviceAssignment returns; it is replaced only when that read succeeds.
    val enriched = remember(assignment.id) { mutableStateOf(assignment) }
    // Here null means either "not read yet" or "read failed", and the counters card shows "Нет
    // данных" in both cases.
    val deviceData = remember(assignment.id) { mutableStateOf<DeviceData?>(null) }
    // A failed read becomes an empty list, so null here means only "still loading", which the
    // resources card shows as a spinner.
    val resourceLevels = remember(assignment.id) { mutableStateOf<List<DeviceResourceLevel>?>(null) }
    // The three reads run one after another in this order inside one coroutine. Compose cancels
    // the effect and starts it again when the assignment id changes.
    LaunchedEffect(assignment.id) {
        // Each read stands alone: a failed one leaves its card empty and the others still load.
        try { deviceData.value = vm.fetchDeviceData(assignment.id) } catch (_: Exception) {}
        // This read is wrapped as an expression so that a failure stores emptyList() and not null;
        // the counters and assignment reads above and below keep their old value on failure.
        resourceLevels.value = try { vm.fetchDeviceResourceLevels(assignment.id) } catch (_: Exception) { emptyList() }
        try { enriched.value = vm.fetchDeviceAssignment(assignment.id) } catch (_: Exception) {}
    }
    // firstOrNull takes the first match when several types share an enum value, and gives null
    // when there is none.
    val requestType = taskTypes.firstOrNull { it.typeEnum == TaskTypeEnum.REQUEST }
    val incidentType = taskTypes.firstOrNull { it.typeEnum == TaskTypeEnum.INCIDENT }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                MonitoringDeviceSheetItem(
                    assignment.device?.deviceModel, enriched, requestType, incidentType, onCreateTask, assignment, onDismiss,
                )(this)
            }
            item { with(MonitoringDeviceSheetCountsItem(taskCounts)) { Content() } }
            // MonitoringDeviceItem gets both the device from the original assignment and the
            // enriched state, which may later hold fetched data.
            item { MonitoringDeviceItem(assignment.device, assignment.device?.deviceModel, enriched) }
            item { DeviceCountersCard(deviceData.value) }
            item { DeviceResourcesCard(resourceLevels.value) }
        }
    }
}

/**
 * Request or incident button of the device sheet, in the type's colour with its icon and name.
 */
@Composable
internal fun MonitoringTaskTypeButton(type: TaskType, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // This typeColor is the TaskType overload imported from the tasks package, not the
    // TaskTypeEnum one in components.
    val color = typeColor(type)
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color.copy(alpha = 0.12f), contentColor = color),
    ) {
        Icon(typeIcon(type.typeEnum), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        // When the type has no name of its own, the enum's displayName is shown.
        Text(type.name ?: type.typeEnum.displayName, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Page counters of the latest device data; "Нет данных" when there is none.
 */
@Composable
private fun DeviceCountersCard(data: DeviceData?) {
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Счётчики", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                // The capture-date chip appears only when data exists; without data the header row
                // holds only the title.
                if (data != null) {
                    Surface(shape = RoundedCornerShape(6.dp), color = BrandNavy.copy(alpha = 0.1f)) {
                        CountersCardCreationLabel(data)()
                    }
                }
            }
            if (data == null) {
                Text(
                    "Нет данных",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            } else {
                InfoRow(Icons.Default.Print, "Ч/б печать", counterText(data.printedBlackWhite))
                HorizontalDivider(modifier = Modifier.padding(start = 44.dp))
                InfoRow(Icons.Default.Palette, "Цветная печать", counterText(data.printedColor))
                HorizontalDivider(modifier = Modifier.padding(start = 44.dp))
                InfoRow(Icons.Default.Scanner, "Сканирование", counterText(data.scanned))
                HorizontalDivider(modifier = Modifier.padding(start = 44.dp))
                // formatTaskDate may return an empty string, and that case shows a dash like the
                // counters do.
                InfoRow(Icons.Default.Schedule, "Дата снятия", formatTaskDate(data.scanTimeStamp).ifEmpty { "—" })
            }
        }
    }
}

/**
 * toLong truncates toward zero and does not round, so 1234.9 shows as "1234". NaN becomes "0",
 * values beyond the Long range clamp to its limits, and null shows a dash.
 */
private fun counterText(value: Double?): String = value?.toLong()?.toString() ?: "—"

/**
 * Resource levels of the device: a spinner until they are read, "Нет данных" when there are none.
 */
@Composable
private fun DeviceResourcesCard(levels: List<DeviceResourceLevel>?) {
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Ресурсы", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            when {
                // This branch shows only before the read completes, because a failed read becomes
                // an empty list and lands in the next branch.
                levels == null -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                levels.isEmpty() -> Text(
                    "Нет данных",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                else -> levels.forEach { level -> ResourceLevelRow(level) }
            }
        }
    }
}
