/*
 * Wraps a selection callback and one assignment into a no-argument action that calls onSelect with
 * that assignment.
 */
package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.DeviceAssignment

internal class DeviceSelectAction(
    private val onSelect: (DeviceAssignment) -> Unit,
    private val device: DeviceAssignment,
) : () -> Unit {
    override fun invoke() {
        onSelect(device)
    }
}
