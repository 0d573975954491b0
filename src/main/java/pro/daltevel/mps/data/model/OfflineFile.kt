/*
 * Holds one file reference with four required string properties.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OfflineFile(
    val id: String,
    val localPath: String,
    val name: String,
    val mimeType: String,
)
