package pro.daltevel.mps.data.model

/**
 * Фильтр запроса: список условий.
 */
data class APIFilter(val conditions: List<Condition>)
