package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/** Информация о модели устройства. */
@JsonClass(generateAdapter = true)
data class DeviceModel(
    val id: String,
    val deviceModelName: String? = null,
    /** Скорость чёрно-белой печати. */
    val speedBlack: Int? = null,
    /** Скорость цветной печати. */
    val speedColor: Int? = null,
    /** Максимальное рекомендуемое число страниц/мес. */
    val maxMonthlyDutyCycle: Int? = null,
    /** Поддерживаемые интерфейсы. */
    val supportedInterfaces: String? = null,
    val manufacturer: Manufacturer? = null,
)
