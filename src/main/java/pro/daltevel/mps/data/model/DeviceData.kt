package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
 * Метрики печати/сканирования устройства.
 */
@JsonClass(generateAdapter = true)
data class DeviceData(
    val id: String,
    val printedBlackWhite: Double? = null,
    val printedColor: Double? = null,
    val scanned: Double? = null,
    val scanTimeStamp: String? = null,
    val receiveTimeStamp: String? = null,
    val deviceDataStatus: String? = null,
    val creationMethod: String? = null,
)
