/*
 * Converts OfflineComment to and from a JSON object with Moshi, passing each property to a child
 * adapter that is resolved once from the Moshi instance when this adapter is built. fromJson reads
 * names in any order into local variables. It records in a bitmask which of the four defaultable
 * properties were present. It then builds the object either directly or through Kotlin's synthetic
 * defaults constructor, which is found by reflection and cached in constructorRef. toJson writes
 * all seven properties in a fixed order.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OfflineCommentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfflineComment>() {
  /**
   * The index of each name here is what selectName returns in fromJson, so the numbered when
   * branches depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "taskId", "comment",
      "files", "forFinish", "createdAt", "synced")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val listOfOfflineFileAdapter: JsonAdapter<List<OfflineFile>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OfflineFile::class.java),
      emptySet(), "files")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "forFinish")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createdAt")

  /**
   * Holds the reflective constructor after its first lookup; concurrent first calls may each look
   * it up, and whichever one is stored last is reused.
   */
  @Volatile
  private var constructorRef: Constructor<OfflineComment>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("OfflineComment").append(')') }

  override fun fromJson(reader: JsonReader): OfflineComment {
    var id: String? = null
    var taskId: String? = null
    var comment: String? = null
    var files: List<OfflineFile>? = null
    // These starting values only fill primitive parameter slots; while the matching mask bit stays
    // set, the defaults constructor ignores them.
    var forFinish: Boolean? = false
    var createdAt: Long? = 0L
    var synced: Boolean? = false
    // All bits start set. Bits 3 to 6 match the parameter positions of files, forFinish, createdAt
    // and synced, and each is cleared as that property is read. A bit still set tells the defaults
    // constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values are skipped, so extra fields do not make parsing fail.
          reader.skipValue()
        }
        // An explicit JSON null for any property throws, and a repeated key overwrites the earlier
        // value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> taskId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taskId",
            "taskId", reader)
        2 -> comment = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment",
            "comment", reader)
        3 -> {
          files = listOfOfflineFileAdapter.fromJson(reader) ?: throw Util.unexpectedNull("files",
              "files", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          forFinish = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("forFinish",
              "forFinish", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "createdAt", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          synced = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("synced", "synced",
              reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // Example: with all four optional keys present, -1 with 0x78 cleared gives 0xffffff87, so no
    // defaults are needed. If only synced is missing, bit 6 stays set, mask0 is 0xffffffc7, and
    // the reflective path fills in synced with its default. The non-null assertions below hold
    // because reaching this branch means each of those four was read as non-null.
    if (mask0 == 0xffffff87.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OfflineComment(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        taskId = taskId ?: throw Util.missingProperty("taskId", "taskId", reader),
        comment = comment ?: throw Util.missingProperty("comment", "comment", reader),
        files = files!!,
        forFinish = forFinish!!,
        createdAt = createdAt!!,
        synced = synced!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OfflineComment> = this.constructorRef ?:
          OfflineComment::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, List::class.java, Boolean::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the constructor parameters, then come the mask and a null marker; a
      // missing id, taskId or comment still throws missingProperty here.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          taskId ?: throw Util.missingProperty("taskId", "taskId", reader),
          comment ?: throw Util.missingProperty("comment", "comment", reader),
          files,
          forFinish,
          createdAt,
          synced,
          mask0,
          null
      )
    }
  }

  /**
   * Accepts only non-null values and writes every property, including those equal to their
   * defaults.
   */
  override fun toJson(writer: JsonWriter, value_: OfflineComment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("taskId")
    stringAdapter.toJson(writer, value_.taskId)
    writer.name("comment")
    stringAdapter.toJson(writer, value_.comment)
    writer.name("files")
    listOfOfflineFileAdapter.toJson(writer, value_.files)
    writer.name("forFinish")
    booleanAdapter.toJson(writer, value_.forFinish)
    writer.name("createdAt")
    longAdapter.toJson(writer, value_.createdAt)
    writer.name("synced")
    booleanAdapter.toJson(writer, value_.synced)
    writer.endObject()
  }
}
