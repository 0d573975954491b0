/*
 * Orders pairs by their second string in ascending order, ignoring the first element.
 */
package pro.daltevel.mps.ui.tasks

import kotlin.comparisons.compareValues

internal class AvailableClientsComparator : Comparator<Pair<*, String>> {
    override fun compare(a: Pair<*, String>, b: Pair<*, String>): Int = compareValues(a.second, b.second)
}
