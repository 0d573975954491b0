/*
 * Renders the device detail sheet as a vertical list of labelled rows taken from the device, its
 * model and its assignment. The serial and inventory number rows are always shown, with a dash
 * when the device is null. Every other row appears only when its value is present, so the sheet
 * shrinks for sparse records. Each row after the first sits below a divider.
 */
package pro.daltevel.mps.ui.scanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apartment
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Cable
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceModel
import pro.daltevel.mps.data.model.Device
import pro.daltevel.mps.ui.components.InfoRow

// ─── Device detail bottom sheet ───────────────────────────────────────────────

@Composable
internal fun DeviceDetailContent(
    device: Device?,
    model: DeviceModel?,
    assignment: DeviceAssignment,
) {
    Column(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Core info rows
        InfoRow(Icons.Filled.QrCode, "Серийный №", device?.serialNumber ?: "—")
        // The same 44 dp start inset is repeated before every row, so changing it means changing
        // each copy.
        Divider(modifier = Modifier.padding(start = 44.dp))
        InfoRow(Icons.Filled.Numbers, "Инв. №", device?.deviceNumber ?: "—")
        // Short manufacturer name, falling back to the full one
        (model?.manufacturer?.shortName ?: model?.manufacturer?.manufacturerName)?.let { mfr ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.Business, "Производитель", mfr)
        }
        // An empty value is treated like null, so no row appears with a blank interface list.
        model?.supportedInterfaces?.takeIf { it.isNotEmpty() }?.let { ifaces ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.Cable, "Интерфейсы", ifaces)
        }
        // The row depends on the black speed alone: a colour speed without a black speed is never
        // shown. For example, 40 and 30 give "40 стр/мин, цв. 30", and 40 alone gives "40
        // стр/мин".
        model?.speedBlack?.let { bw ->
            val color = model.speedColor?.let { ", цв. $it" } ?: ""
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.Speed, "Скорость", "$bw стр/мин$color")
        }
        model?.maxMonthlyDutyCycle?.let { cycles ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            // Only the unit is appended; the number is shown as it comes.
            InfoRow(Icons.Filled.ContentCopy, "Макс. нагрузка", "$cycles стр/мес")
        }
        assignment.department?.name?.let { dept ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.Group, "Отдел", dept)
        }
        assignment.office?.officeName?.let { office ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.Apartment, "Офис", office)
        }
        // Office name and address are checked separately, so an office with an address but no name
        // still gets its address row.
        assignment.office?.actualAddress?.let { addr ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.LocationOn, "Адрес", addr)
        }
        assignment.location?.instanceName?.let { loc ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.MyLocation, "Расположение", loc)
        }
    }
}
