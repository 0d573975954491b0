package pro.daltevel.mps.ui.tasks

private class ItemKeyAt(
    val key: (Any) -> Any,
    val items: List<Any>,
) : (Int) -> Any {
    /**
     * The key comes from the item itself; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
