package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.DeviceAssignment

/** Парный класс к [ItemKeyAt] для contentType item'а. */
internal class ItemContentTypeAt(
    private val contentType: (DeviceAssignment) -> Any?,
    private val items: List<DeviceAssignment>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException, the same as ItemKeyAt.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/** Парный класс к [AnyItemKeyAt] для contentType item'а. */
private class AnyItemContentTypeAt(
    val contentType: (Any) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The content type comes from the item itself; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
