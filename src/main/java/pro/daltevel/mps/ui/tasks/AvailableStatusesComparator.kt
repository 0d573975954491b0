/*
 * Orders status entries by their name in ascending natural order.
 */
package pro.daltevel.mps.ui.tasks

import kotlin.comparisons.compareValues

internal class AvailableStatusesComparator : Comparator<TasksViewModel.StatusInfo> {
    override fun compare(a: TasksViewModel.StatusInfo, b: TasksViewModel.StatusInfo): Int =
        compareValues(a.name, b.name)
}
