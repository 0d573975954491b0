package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.DeviceAssignment

/** Ключ item'а по индексу: [key] от элемента [items] с этим индексом. */
private class ItemKeyAt(
    private val key: (DeviceAssignment) -> Any,
    private val items: List<DeviceAssignment>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
