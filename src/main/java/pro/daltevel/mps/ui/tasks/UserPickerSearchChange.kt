/*
 * Forwards each search-field query unchanged to the search callback.
 */
package pro.daltevel.mps.ui.tasks

internal class UserPickerSearchChange(private val search: (String) -> Unit) : (String) -> Unit {
    override fun invoke(query: String) = search(query)
}
