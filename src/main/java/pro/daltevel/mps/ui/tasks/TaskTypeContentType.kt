package pro.daltevel.mps.ui.tasks

/** Content type of every task type item; all items share the same (null) type */
object TaskTypeContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item lets compositions be reused across all items.
     */
    override fun invoke(item: Any?): Nothing? = null
}
