/*
 * Converts OfflineFile to and from a JSON object, using one shared String adapter for all four
 * properties. fromJson collects values by name in any order and then requires every property.
 * toJson writes all four in a fixed order.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OfflineFileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfflineFile>() {
  /**
   * Positions in this list are the indexes selectName returns, and the when branches below match
   * on them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "localPath", "name",
      "mimeType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("OfflineFile").append(')') }

  override fun fromJson(reader: JsonReader): OfflineFile {
    var id: String? = null
    var localPath: String? = null
    var name: String? = null
    var mimeType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A result of -1 means an unknown name, whose value is skipped; a repeated known name
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null throws unexpectedNull at once, before the object ends.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> localPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localPath",
            "localPath", reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        3 -> mimeType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mimeType",
            "mimeType", reader)
      }
    }
    reader.endObject()
    // No property has a default, so any absent key throws missingProperty; the checks run in
    // parameter order, starting with id.
    return OfflineFile(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      localPath = localPath ?: throw Util.missingProperty("localPath", "localPath", reader),
      name = name ?: throw Util.missingProperty("name", "name", reader),
      mimeType = mimeType ?: throw Util.missingProperty("mimeType", "mimeType", reader)
    )
  }

  /**
   * A null value throws instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: OfflineFile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("localPath")
    stringAdapter.toJson(writer, value_.localPath)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("mimeType")
    stringAdapter.toJson(writer, value_.mimeType)
    writer.endObject()
  }
}
