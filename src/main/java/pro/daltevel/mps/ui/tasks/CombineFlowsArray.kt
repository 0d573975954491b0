package pro.daltevel.mps.ui.tasks

import kotlinx.coroutines.flow.Flow

// Supplies the array that combine fills with the latest value of each flow.
internal class CombineFlowsArray(private val flows: Array<Flow<*>>) : () -> Array<Any?> {
    /**
     * A fresh array on every call, with one null slot per flow, in flow order.
     */
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
