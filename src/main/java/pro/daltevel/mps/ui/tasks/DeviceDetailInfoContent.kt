/*
 * Renders a vertical list of labelled icon rows describing a device, its model and its current
 * assignment. The serial and inventory number rows always appear and show a dash when the device
 * or the field is null. Every other row appears only when its value is non-null, and for
 * interfaces also non-empty. Each optional row brings its own indented divider, so dividers only
 * ever sit between two rows and never lead or trail the list.
 */
package pro.daltevel.mps.ui.tasks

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import pro.daltevel.mps.data.model.Device
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.data.model.DeviceModel
import pro.daltevel.mps.ui.components.InfoRow

// ─── Вспомогательные composable ──────────────────────────────────────────────

@Composable
internal fun DeviceDetailInfoContent(
    device: Device?,
    model: DeviceModel?,
    assignment: DeviceAssignment
) {
    Column(modifier = Modifier.padding(vertical = 4.dp), verticalArrangement = Arrangement.Top) {
        // Because these first two rows are unconditional, the list is never empty, even when both
        // device and model are null.
        InfoRow(Icons.Filled.QrCode, "Серийный №", device?.serialNumber ?: "—")
        // This divider needs no condition because the rows on both sides of it always render.
        Divider(modifier = Modifier.padding(start = 44.dp))
        InfoRow(Icons.Filled.Numbers, "Инв. №", device?.deviceNumber ?: "—")
        (model?.manufacturer?.shortName ?: model?.manufacturer?.manufacturerName)?.let { mfrName ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            // The short name wins, and the full manufacturer name is used only when the short name
            // is null. If both are null, neither the row nor its divider is drawn.
            InfoRow(Icons.Filled.Business, "Производитель", mfrName)
        }
        // An empty value is treated like a missing one, so no blank "Интерфейсы" row is shown.
        model?.supportedInterfaces?.takeIf { it.isNotEmpty() }?.let { interfaces ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.Cable, "Интерфейсы", interfaces)
        }
        model?.speedBlack?.let { speed ->
            val colorPart = model.speedColor?.let { ", цв. $it" } ?: ""
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.Speed, "Скорость", "$speed стр/мин$colorPart")
        }
        model?.maxMonthlyDutyCycle?.let { duty ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.ContentCopy, "Макс. нагрузка", "$duty стр/мес")
        }
        assignment.department?.name?.let { dept ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            InfoRow(Icons.Filled.Group, "Отдел", dept)
        }
        assignment.office?.officeName?.let { office ->
            Divider(modifier = Modifier.padding(start = 44.dp))
            // Office name and address are checked separately, so an address row can appear even
            // when the office has no name.
            InfoRow(Icons.Filled.Apartment, "Офис", office)
        }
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
