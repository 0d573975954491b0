/*
 * Converts TaskUploadedFile to and from JSON through Moshi, with one sub-adapter per property type
 * taken from the Moshi instance at construction. fromJson accepts keys in any order and records in
 * a bitmask which optional keys appeared. When all of them appeared it calls the primary
 * constructor; otherwise it calls Kotlin's default-argument constructor, found by reflection.
 * toJson writes the four properties in a fixed order. The reflective constructor, cached after its
 * first lookup, is the only state kept between calls.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskUploadedFileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TaskUploadedFile>() {
  /**
   * The order of these keys fixes the indices that selectName returns, so the when branches in
   * fromJson must follow the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "user", "fileDescriptor",
      "createTs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableUserRefAdapter: JsonAdapter<UserRef?> =
      moshi.adapter(UserRef::class.java, emptySet(), "user")

  private val nullableFileDescriptorAdapter: JsonAdapter<FileDescriptor?> =
      moshi.adapter(FileDescriptor::class.java, emptySet(), "fileDescriptor")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "createTs")

  /**
   * Set on the first decode that lacks an optional key, so later decodes like it skip the
   * reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TaskUploadedFile>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TaskUploadedFile").append(')') }

  override fun fromJson(reader: JsonReader): TaskUploadedFile {
      var id: String? = null
      var user: UserRef? = null
      var fileDescriptor: FileDescriptor? = null
      var createTs: String? = null
      // All bits start set, and reading an optional key clears its bit (user 0x2, fileDescriptor
      // 0x4, createTs 0x8), which leaves 0xfffffff1 when all three appear; bit 0 stays set because
      // id has no default.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(this.options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          // An id that is present but null fails here, while an absent id fails after the loop
          // through missingProperty; if a key repeats, its last value wins.
          0 -> id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
          1 -> {
            user = this.nullableUserRefAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000002.inv()
          }
          2 -> {
            fileDescriptor = this.nullableFileDescriptorAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
          }
          3 -> {
            createTs = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000008.inv()
          }
        }
      }
      reader.endObject()
      // Every optional property was read, so no defaults are needed
      return if (mask0 == 0xfffffff1.toInt()) {
        @Suppress("UNCHECKED_CAST")
        TaskUploadedFile(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          user = user,
          fileDescriptor = fileDescriptor,
          createTs = createTs,
        )
      } else {
        // Example: JSON without createTs leaves the mask at 0xfffffff9, so this branch runs, and
        // the constructor, given that mask and a null marker, supplies createTs's default of null.
        @Suppress("UNCHECKED_CAST") (this.constructorRef ?: TaskUploadedFile::class.java.getDeclaredConstructor(String::class.java, UserRef::class.java, FileDescriptor::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
        .newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            user,
            fileDescriptor,
            createTs,
            mask0,
            null
        )
      }
    }

  override fun toJson(writer: JsonWriter, value_: TaskUploadedFile?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }

      // Null properties are passed to their nullable adapters, and the writer's serializeNulls
      // setting decides whether they appear in the output.
      writer.beginObject()
      writer.name("id")
      this.stringAdapter.toJson(writer, value_.id)
      writer.name("user")
      this.nullableUserRefAdapter.toJson(writer, value_.user)
      writer.name("fileDescriptor")
      this.nullableFileDescriptorAdapter.toJson(writer, value_.fileDescriptor)
      writer.name("createTs")
      this.nullableStringAdapter.toJson(writer, value_.createTs)
      writer.endObject()
    }
}
