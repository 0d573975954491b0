/*
 * Converts OfflineTask to and from JSON objects through Moshi. fromJson reads names in any order
 * and hands each value to a per-type adapter obtained from the Moshi instance at construction. It
 * also records in a bit mask which defaulted properties appeared. When all five defaulted
 * properties are present it calls the primary constructor directly; otherwise it looks up, caches
 * and invokes the defaults-aware constructor with that mask. toJson writes the properties in
 * declaration order.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [OfflineTask]; fields with default values that are absent from the JSON
 * are filled in through the synthetic defaults constructor.
 */
class OfflineTaskJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfflineTask>() {
  /**
   * The index of each name here is the branch number selectName returns in fromJson, so reordering
   * this list means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "header", "description", "taskTypeId", "deviceAssignmentId", "assignedUserId", "files",
      "createdAt", "synced")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "deviceAssignmentId")

  private val listOfOfflineFileAdapter: JsonAdapter<List<OfflineFile>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OfflineFile::class.java),
      emptySet(), "files")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createdAt")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "synced")

  /**
   * Filled on the first read that lacks a defaulted property. It is volatile so a constructor
   * found by one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<OfflineTask>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("OfflineTask").append(')')
  }

  override fun fromJson(reader: JsonReader): OfflineTask {
    var id: String? = null
    var header: String? = null
    var description: String? = null
    var taskTypeId: String? = null
    var deviceAssignmentId: String? = null
    var assignedUserId: String? = null
    var files: List<OfflineFile>? = null
    // These initial values reach the object only when the matching mask bit is cleared; while the
    // bit stays set, the defaults constructor ignores them and applies the declared defaults.
    var createdAt: Long? = 0L
    var synced: Boolean? = false
    // All bits start set. Bits 0x10 through 0x100 stand for the five defaulted parameters in
    // positions 4 to 8, and each is cleared when its property is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for a required string fails at once, whereas an absent name fails only
            // after the whole object has been read.
            id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
            header = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_",
                "header", reader)
        }
        2 -> {
            description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
                "description", reader)
        }
        3 -> {
            taskTypeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taskTypeId",
                "taskTypeId", reader)
        }
        4 -> {
            deviceAssignmentId = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x10.inv()
        }
        5 -> {
            assignedUserId = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x20.inv()
        }
        6 -> {
            files = listOfOfflineFileAdapter.fromJson(reader) ?: throw Util.unexpectedNull("files",
                "files", reader)
            mask0 = mask0 and 0x40.inv()
        }
        7 -> {
            createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
                "createdAt", reader)
            mask0 = mask0 and 0x80.inv()
        }
        8 -> {
            synced = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("synced",
                "synced", reader)
            mask0 = mask0 and 0x100.inv()
        }
        -1 -> {
          // Unknown name, skip
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality holds only when all five bits were cleared. For example, with only synced absent
    // the mask is 0xffffff0f, so the reflective path runs and supplies false for synced.
    if (mask0 == 0xfffffe0f.toInt()) {
      return OfflineTask(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        header = header ?: throw Util.missingProperty("header_", "header", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        taskTypeId = taskTypeId ?: throw Util.missingProperty("taskTypeId", "taskTypeId", reader),
        deviceAssignmentId = deviceAssignmentId,
        assignedUserId = assignedUserId,
        files = files!!,
        createdAt = createdAt!!,
        synced = synced!!
      )
    } else {
        // The trailing Int is the default mask, and the marker parameter selects the defaults
        // constructor rather than the primary one. Passing mask0 lets it fill every property whose
        // bit is still set.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<OfflineTask> =
            this.constructorRef ?:
                OfflineTask::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, List::class.java, Long::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                        this.constructorRef = it
                    }
        // files may still be null here, which is accepted because its bit remains set and the
        // constructor substitutes the empty list.
        return localConstructor.newInstance(
      id ?: throw Util.missingProperty("id", "id", reader),
      header ?: throw Util.missingProperty("header_", "header", reader),
      description ?: throw Util.missingProperty("description", "description", reader),
      taskTypeId ?: throw Util.missingProperty("taskTypeId", "taskTypeId", reader),
      deviceAssignmentId,
      assignedUserId,
      files,
      createdAt,
      synced,
      mask0,
      null
    )
    }
  }

  /**
   * Writes all nine names in declaration order. Whether a null id actually appears in the output
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: OfflineTask?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("header")
    stringAdapter.toJson(writer, value.header)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("taskTypeId")
    stringAdapter.toJson(writer, value.taskTypeId)
    writer.name("deviceAssignmentId")
    nullableStringAdapter.toJson(writer, value.deviceAssignmentId)
    writer.name("assignedUserId")
    nullableStringAdapter.toJson(writer, value.assignedUserId)
    writer.name("files")
    listOfOfflineFileAdapter.toJson(writer, value.files)
    writer.name("createdAt")
    longAdapter.toJson(writer, value.createdAt)
    writer.name("synced")
    booleanAdapter.toJson(writer, value.synced)
    writer.endObject()
  }
}
