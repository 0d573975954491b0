/*
 * Shows a small caption saying how a device record was created, read from the DeviceData given
 * when the label object is built.
 */
package pro.daltevel.mps.ui.scanner

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceData

/**
 * Built once per record and then called like a composable lambda.
 */
internal class CreationMethodLabel(
  private val data: DeviceData
) : @Composable (() -> Unit) {

  @Composable
  override fun invoke() {
    // Any creationMethod other than exactly "MANUAL" gets the second caption.
    Text(
      text = if (data.creationMethod == "MANUAL") "Ручной ввод" else "Автоопрос",
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.labelSmall
    )
  }
}
