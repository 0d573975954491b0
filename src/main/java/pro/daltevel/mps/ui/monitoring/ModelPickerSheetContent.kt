/*
 * Fills a lazy list with a model picker. Each vendor gets a header row with its name, followed by
 * one clickable row per model showing the model name and how many assignments match it. Selection
 * and assignments are read through State holders inside each item, so rows show the values current
 * when they compose. Clicking a row passes the model to the view model's toggleModel.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DeviceAssignment
import pro.daltevel.mps.ui.theme.brandRed

@OptIn(ExperimentalMaterial3Api::class)
internal class ModelPickerSheetContent(
    private val filteredVendors: List<VendorModels>,
    private val selectedModels: State<Set<String>>,
    private val assignments: State<List<DeviceAssignment>>,
    private val vm: MonitoringViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(
        lazyColumn: LazyListScope,
    ) {
        // Vendors and each vendor's models keep their given order. An empty filteredVendors list
        // yields only the trailing spacer.
        for (vendor in filteredVendors) {
            lazyColumn.item { Text(text = vendor.name) }
            lazyColumn.items(vendor.models) { model ->
                val isSelected = selectedModels.value.contains(model)
                // Number of assigned devices of this model
                val count = assignments.value.count {
                    // Assignments with no device, no model or no model name count for the placeholder
                    // model. Each row scans the whole assignment list.
                    modelNameOf(it) == model
                }
                // A selected row gets a faint brand-red background and red text. An unselected row
                // is transparent and uses the default text color.
                Surface(
                    onClick = { vm.toggleModel(model) },
                    shape = RoundedCornerShape(8.dp),
                    color = if (isSelected) brandRed.copy(alpha = 0.08f) else Color.Transparent
                ) {
                    Row(modifier = Modifier.padding(12.dp)) {
                        Text(text = model, color = if (isSelected) brandRed else Color.Unspecified)
                        Text(text = count.toString())
                    }
                }
            }
        }
        // Added once, after every vendor, leaving 16 dp below the last row.
        lazyColumn.item { Spacer(modifier = Modifier.height(16.dp)) }
    }
}
