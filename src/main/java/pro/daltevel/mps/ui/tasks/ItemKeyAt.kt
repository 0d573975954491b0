package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.DeviceAssignment

/** Ключ item'а по индексу: [key] от элемента [items] с этим индексом. */
internal class ItemKeyAt(
    private val key: (DeviceAssignment) -> Any,
    private val items: List<DeviceAssignment>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

/** Ключ item'а по индексу для списка произвольных элементов. */
private class AnyItemKeyAt(
    val key: (Any) -> Any,
    val items: List<Any>,
) : (Int) -> Any {
    /**
     * The key comes from the item itself; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
