/*
 * Shows one device in a sheet as a lazy column: a title, then three cards for data, counters and
 * resource levels. The sheet only displays what it is given; the counters and levels arrive as
 * parameters. DeviceCounters and DeviceResources each show a placeholder line when their data is
 * missing. ResourceLevelRow draws each level as text plus a bar.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Scanner
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel
import pro.daltevel.mps.ui.components.InfoRow
import pro.daltevel.mps.util.formatTaskDate

/**
 * Device of a task in detail: its data (DeviceDetailInfoContent), the counters and the resource
 * levels that DeviceDetailClick loaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DeviceDetailSheet(
    assignment: DeviceAssignment,
    deviceData: DeviceData?,
    resourceLevels: List<DeviceResourceLevel>,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // weight(1f, fill = false) lets the sheet shrink to short content and scroll once the
        // cards are taller than the space left.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Text(assignment.displayName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
            item {
                SectionCard {
                    // The model is read through a null-safe call, so device and model are both
                    // null when the assignment has no device.
                    DeviceDetailInfoContent(device = assignment.device, model = assignment.device?.deviceModel, assignment = assignment)
                }
            }
            item { SectionCard { DeviceCounters(deviceData) } }
            item { SectionCard { DeviceResources(resourceLevels) } }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

@Composable
private fun DeviceCounters(data: DeviceData?) {
    Text("Счётчики", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    // Without data only the title and a placeholder are shown. The return skips all counter rows.
    if (data == null) {
        Text(
            "Нет данных о счётчиках",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        return
    }
    InfoRow(Icons.Filled.Print, "Ч/Б отпечатки", formatCounter(data.printedBlackWhite))
    InfoRow(Icons.Filled.Palette, "Цветные отпечатки", formatCounter(data.printedColor))
    InfoRow(Icons.Filled.Scanner, "Сканирование", formatCounter(data.scanned))
    // The reading date row appears only when the timestamp is present.
    data.scanTimeStamp?.let { InfoRow(Icons.Filled.Schedule, "Дата показаний", formatTaskDate(it)) }
}

/**
 * toLong drops the fraction, so 1234.9 becomes "1234". A null counter shows a dash.
 */
private fun formatCounter(value: Double?): String = value?.toLong()?.toString() ?: "—"

@Composable
private fun DeviceResources(levels: List<DeviceResourceLevel>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Ресурсы", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        ResourceCountLabel(levels)
    }
    // For an empty list the placeholder is shown and the forEach below draws nothing.
    if (levels.isEmpty()) {
        Text(
            "Нет данных о ресурсах",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    levels.forEach { level -> ResourceLevelRow(level) }
}

/** Name, remaining percentage and a bar in the level's colour. */
@Composable
private fun ResourceLevelRow(level: DeviceResourceLevel) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(level.displayName, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            Text(
                level.remainingPercentage?.let { "$it%" } ?: "—",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = level.levelColor,
            )
        }
        LinearProgressIndicator(
            progress = { (level.remainingPercentage ?: 0).coerceIn(0, 100) / 100f },
            modifier = Modifier.fillMaxWidth(),
            color = level.levelColor,
        )
    }
}
