/*
 * Shows a red hint in a lazy list from two shared selection states. A missing office is checked
 * first and wins; only once an office is set does the incident flag also require a device. When
 * neither case holds, nothing is emitted.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.Office

internal class SelectionHintItem(
    private val isIncident: Boolean,
    private val selectedOfficeState: MutableState<Office?>,
    private val selectedDeviceState: MutableState<DeviceAssignment?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val selectedOffice = selectedOfficeState.value
        if (selectedOffice == null) {
            Text(
                text = "Необходимо выбрать офис",
                color = Color.Red,
                style = MaterialTheme.typography.labelSmall,
            )
        } else if (isIncident && selectedDeviceState.value == null) {
            // Example: with isIncident true, an office chosen and no device, this hint shows; with
            // isIncident false, no hint shows.
            Text(
                text = "Для инцидента необходимо выбрать устройство",
                color = Color.Red,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
