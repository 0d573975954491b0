/*
 * Renders the device section of a task list item: a bold small-title heading above a rounded,
 * clickable surface that shows the assignment's content. The scope, view model and mutable states
 * are not read here; they are only passed on to deviceDetailClick, which builds the surface's
 * click handler.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceData
import pro.daltevel.mps.data.model.DeviceResourceLevel

internal class DeviceDetailItem(
    private val scope: CoroutineScope,
    private val showDeviceDetail: MutableState<Boolean>,
    private val vm: TasksViewModel,
    private val assignment: DeviceAssignment,
    private val deviceData: MutableState<DeviceData?>,
    private val deviceResourceLevels: MutableState<List<DeviceResourceLevel>>,
    private val enrichedAssignment: MutableState<DeviceAssignment?>,
) {
    /**
     * Declared as an operator so an instance can be called like a composable function.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionCard {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Text("Устройство", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                // deviceDetailClick runs on every recomposition and returns the handler, receiving
                // the same MutableState holders the caller owns.
                Surface(
                    onClick = deviceDetailClick(scope, showDeviceDetail, vm, assignment, deviceData, deviceResourceLevels, enrichedAssignment),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceContainer,
                ) {
                    deviceAssignmentContent(assignment)
                }
            }
        }
    }
}
