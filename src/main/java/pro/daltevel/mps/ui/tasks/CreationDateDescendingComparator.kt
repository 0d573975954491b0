/*
 * Sorts tasks by creation date in descending string order.
 */
package pro.daltevel.mps.ui.tasks

import kotlin.comparisons.compareValues

import pro.daltevel.mps.data.model.DaltevelTask

internal class CreationDateDescendingComparator : Comparator<DaltevelTask> {
    override fun compare(a: DaltevelTask, b: DaltevelTask): Int =
        compareValues(b.creationDate ?: "", a.creationDate ?: "")
}
