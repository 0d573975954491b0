/*
 * Builds pieces of a device bottom sheet as lazy-list item content. One class shows a card with
 * the request and incident totals from a TaskCounts value. The other shows a print icon, a title,
 * the client name when present, and a row of up to two task buttons. The title is built from the
 * device model's manufacturer and model name, or falls back to the assignment's display name. Each
 * button wraps a CreateTaskAction, so a press creates the task for the assignment and then runs
 * the dismiss callback.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceModel
import pro.daltevel.mps.data.model.TaskType
import pro.daltevel.mps.data.model.TaskTypeEnum
import pro.daltevel.mps.ui.theme.BrandNavy

/**
 * Holds only the counts to show. The labels come from the enum's display names, not from TaskType
 * values.
 */
internal class MonitoringDeviceSheetCountsItem(
    private val effectiveTaskCounts: TaskCounts
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called from inside a lazy item
     * block.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Task counts section
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(text = "${TaskTypeEnum.REQUEST.displayName}: ${effectiveTaskCounts.requests}")
                Text(text = "${TaskTypeEnum.INCIDENT.displayName}: ${effectiveTaskCounts.incidents}")
            }
        }
    }
}

/**
 * Holds two assignment values: enrichedAssignment supplies the shown name and client, while the
 * plain assignment is what task creation receives.
 */
internal class MonitoringDeviceSheetItem(
    private val model: DeviceModel?,
    private val enrichedAssignment: MutableState<DeviceAssignment>,
    private val requestType: TaskType?,
    private val incidentType: TaskType?,
    private val onCreateTask: (DeviceAssignment, TaskType) -> Unit,
    private val assignment: DeviceAssignment,
    private val onDismiss: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(BrandNavy.copy(alpha = 0.1f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Default.Print, contentDescription = null, modifier = Modifier.size(34.dp), tint = BrandNavy)
            }
            // The combined title needs both parts to be non-null. A null model, manufacturer or
            // either name falls back to displayName; for example, a known manufacturer with a null
            // model name shows displayName.
            val mfr = model?.manufacturer?.manufacturerName
            val modelName = model?.deviceModelName
            if (mfr != null && modelName != null) {
                Text(
                    "$mfr $modelName",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    textAlign = TextAlign.Center,
                )
            } else {
                Text(
                    enrichedAssignment.value.displayName,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    textAlign = TextAlign.Center,
                )
            }
            // The client line is left out when the client or its name is null.
            enrichedAssignment.value.client?.clientName?.let { client ->
                Text(
                    client,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // Actions: Запрос и Инцидент бок о бок, равной ширины.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // remember is keyed on all four inputs, so the same CreateTaskAction is reused
                // across recompositions until one of them changes.
                requestType?.let { type ->
                    val onClick: () -> Unit = remember(onCreateTask, assignment, type, onDismiss) { CreateTaskAction(onCreateTask, assignment, type, onDismiss) }
                    // Each present button gets weight 1f, so two buttons split the row evenly and
                    // a lone button fills it.
                    MonitoringTaskTypeButton(type = type, modifier = Modifier.weight(1f), onClick = onClick)
                }
                // If both types are null, the row shows no buttons.
                incidentType?.let { type ->
                    val onClick: () -> Unit = remember(onCreateTask, assignment, type, onDismiss) { CreateTaskAction(onCreateTask, assignment, type, onDismiss) }
                    MonitoringTaskTypeButton(type = type, modifier = Modifier.weight(1f), onClick = onClick)
                }
            }
        }
    }
}
