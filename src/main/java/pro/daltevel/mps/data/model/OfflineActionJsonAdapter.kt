/*
 * Converts OfflineAction objects to and from JSON objects through Moshi, using sub-adapters for
 * String, List<OfflineFile>, Long and Boolean that are fetched once when the adapter is built.
 * Reading matches each key against a fixed name list, sends the value to the matching sub-adapter,
 * and records in a bitmask which of files, createdAt and synced were present. If all three were
 * present, it calls the constructor directly. Otherwise it calls a cached constructor through
 * reflection and passes the mask with the values. Writing emits all seven keys in a fixed order
 * and rejects a null value.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class OfflineActionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfflineAction>() {
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("OfflineAction").append(')')
  }

  /**
   * The order of these names sets the index that selectName returns, from 0 for id to 6 for
   * synced, and the when branches in fromJson depend on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "taskId", "comment", "type",
      "files", "createdAt", "synced")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val listOfOfflineFileAdapter: JsonAdapter<List<OfflineFile>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      OfflineFile::class.java), emptySet(), "files")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createdAt")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "synced")

  /**
   * Volatile, so a constructor found by one thread is visible to the others; if two threads race,
   * both look it up and store an equal result.
   */
  @Volatile
  private var constructorRef: Constructor<OfflineAction>? = null

  public override fun fromJson(reader: JsonReader): OfflineAction {
    var id: String? = null
    var taskId: String? = null
    var comment: String? = null
    var type: String? = null
    var files: List<OfflineFile>? = null
    var createdAt: Long = 0L
    var synced: Boolean = false
    // Starts with every bit set. Clearing bit i records that parameter i was read, and only bits
    // 4, 5 and 6 (files, createdAt, synced) are ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null here throws at once, while a key that is absent only fails later through
          // missingProperty.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          taskId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taskId", "taskId",
              reader)
        }
        2 -> {
          comment = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment",
              "comment", reader)
        }
        3 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        4 -> {
          files = listOfOfflineFileAdapter.fromJson(reader) ?: throw Util.unexpectedNull("files",
              "files", reader)
          // 0x10 is bit 4, which matches the position of files in the constructor's parameter
          // list.
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "createdAt", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          synced = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("synced", "synced",
              reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffff8f is -1 with bits 4, 5 and 6 cleared. For example, JSON with files and createdAt
    // but no synced leaves the mask at 0xffffffcf, so the reflective path runs.
    if (mask0 == 0xffffff8f.toInt()) {
      // All parameters with defaults are provided, evaluate the constructor directly.
      return OfflineAction(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        taskId = taskId ?: throw Util.missingProperty("taskId", "taskId", reader),
        comment = comment ?: throw Util.missingProperty("comment", "comment", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        files = files as List<OfflineFile>,
        createdAt = createdAt,
        synced = synced
      )
    }
    // Reflectively invoke the synthetic defaults constructor.
    @Suppress("UNCHECKED_CAST")
    var localConstructor = this.constructorRef
    if (localConstructor == null) {
      // The lookup happens only on the first fallback call. The nine parameter types must line up
      // one-to-one with the args array built below.
      localConstructor = OfflineAction::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, List::class.java,
          Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    // Holds the seven field values, then the mask, then null for the marker parameter.
    val args = arrayOfNulls<Any?>(9).apply {
      // Even on this path, id, taskId, comment and type must be present in the JSON, or reading
      // fails here.
      this[0] = id ?: throw Util.missingProperty("id", "id", reader)
      this[1] = taskId ?: throw Util.missingProperty("taskId", "taskId", reader)
      this[2] = comment ?: throw Util.missingProperty("comment", "comment", reader)
      this[3] = type ?: throw Util.missingProperty("type", "type", reader)
      // files may still be null here; because its mask bit is set, the constructor ignores this
      // slot.
      this[4] = files
      this[5] = createdAt
      this[6] = synced
      // A set bit i makes the constructor use the default for parameter i and ignore args[i].
      this[7] = mask0
      this[8] = null
    }
    // With Java reflection, an exception thrown inside the constructor reaches the caller wrapped
    // in InvocationTargetException.
    return localConstructor.newInstance(
      *args
    )
  }

  public override fun toJson(writer: JsonWriter, value_: OfflineAction?): Unit {
    if (value_ == null) {
      // This adapter never writes a JSON null itself; nullSafe() supplies that handling.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("taskId")
    stringAdapter.toJson(writer, value_.taskId)
    writer.name("comment")
    stringAdapter.toJson(writer, value_.comment)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("files")
    listOfOfflineFileAdapter.toJson(writer, value_.files)
    writer.name("createdAt")
    longAdapter.toJson(writer, value_.createdAt)
    writer.name("synced")
    booleanAdapter.toJson(writer, value_.synced)
    writer.endObject()
  }
}
