package pro.daltevel.mps.ui.tasks

private class ItemContentTypeAt(
    val contentType: (Any) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The content type comes from the item itself; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
