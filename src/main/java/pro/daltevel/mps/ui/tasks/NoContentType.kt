/*
 * Returns null for every item, whatever its value or type.
 */
package pro.daltevel.mps.ui.tasks

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
