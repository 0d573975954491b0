/*
 * Shows a small caption saying how a device's counters were created, as a composable lambda object
 * that fits a content slot.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import pro.daltevel.mps.data.model.DeviceData

internal class CountersCardCreationLabel(
    private val data: DeviceData,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the exact value "MANUAL" gives the manual-entry text; every other value gets the
        // auto-poll text.
        val label = if (data.creationMethod == "MANUAL") "Ручной ввод" else "Автоопрос"
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier =
                Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 3.dp,
                ),
        )
    }
}
