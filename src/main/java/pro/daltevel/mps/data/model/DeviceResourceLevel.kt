package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceResourceLevel(
    val id: String,
    /** Цвет картриджа (raw строка API). */
    val color: String? = null,
    /** Оставшийся уровень ресурса, 0-100%. */
    val remainingPercentage: Int? = null,
    /** Тип расходника. */
    val type: ConsumablesType? = null,
    /** Уведомлять о замене. */
    val notifyReplacement: Boolean? = null,
    /** Порог уведомления — при каком % оставшегося ресурса посылать уведомление. */
    val notificationThreshold: Int? = null,
) {
    /** Типизированный цвет из raw строки API. */
    val cartridgeColor: CartridgeColor? get() = CartridgeColor.fromRaw(color)

    val displayName: String
        get() {
            // Falls back to "Ресурс" when type is null. The colour name is appended in parentheses
            // only when the raw colour maps to a CartridgeColor.
            val typeName = type?.name ?: "Ресурс"
            val cartridge = cartridgeColor
            return if (cartridge != null) "$typeName (${cartridge.displayName})" else typeName
        }

    /** Цвет шкалы согласно цвету расходника. */
    val gaugeColor: androidx.compose.ui.graphics.Color
        get() = cartridgeColor?.composeColor ?: androidx.compose.ui.graphics.Color(0xFF212121)

    /** Цвет уровня заполнения согласно проценту (красный/оранжевый/цвет расходника, серый если уровень неизвестен). */
    val levelColor: androidx.compose.ui.graphics.Color
        get() {
            val pct = remainingPercentage
            if (pct != null) {
                // Bounds are inclusive: 10 or less is red, 11 to 25 is orange, and above 25 is the
                // consumable colour. Values outside 0–100 are not clamped, so negatives also show
                // red.
                if (pct <= 10) return androidx.compose.ui.graphics.Color(0xFFF44336) // Critical red
                if (pct <= 25) return androidx.compose.ui.graphics.Color(0xFFFF9800) // Warning orange
                return gaugeColor // Consumable color otherwise
            }
            // An unknown level is grey whatever the cartridge colour.
            return androidx.compose.ui.graphics.Color(0xFF9E9E9E)
        }
}
