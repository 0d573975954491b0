package pro.daltevel.mps.ui.monitoring

/**
 * Holds request and incident counts.
 */
data class TaskCounts(
    val requests: Int = 0,
    val incidents: Int = 0
)
