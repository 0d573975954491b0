/*
 * Converts TransitionButton to and from JSON through Moshi, taking one sub-adapter per property
 * type from the Moshi instance at construction. fromJson reads keys in any order, tracks which of
 * the two optional keys appeared, and requires name and transitionDto to be present and non-null.
 * It calls the primary constructor when both optional keys were read and otherwise calls Kotlin's
 * default-argument constructor through a cached reflective lookup. toJson writes all four keys in
 * a fixed order.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TransitionButtonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TransitionButton>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "style", "position",
      "transitionDto")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "style")

  /**
   * Uses the boxed Integer type so that a JSON null can be stored as a null position.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "position")

  private val transitionDtoAdapter: JsonAdapter<TransitionButton.TransitionDto> =
      moshi.adapter(TransitionButton.TransitionDto::class.java, emptySet(), "transitionDto")

  @Volatile
  private var constructorRef: Constructor<TransitionButton>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TransitionButton").append(')') }

  override fun fromJson(reader: JsonReader): TransitionButton {
      var name: String? = null
      var style: String? = null
      var position: Int? = null
      var transitionDto: TransitionButton.TransitionDto? = null
      // Only style (0x2) and position (0x4) clear bits; name and transitionDto have no defaults,
      // so bits 0 and 3 stay set, and the mask is 0xfffffff9 when both optional keys are read.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(this.options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          // An explicit null throws unexpectedNull here, while a missing name throws
          // missingProperty once the object has been read.
          0 -> name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
              "name", reader)
          1 -> {
            style = this.nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000002.inv()
          }
          2 -> {
            position = this.nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
          }
          // The nested object is decoded by Moshi's adapter for TransitionDto, and a null value is
          // rejected the same way as name.
          3 -> transitionDto = this.transitionDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("transitionDto", "transitionDto", reader)
        }
      }
      reader.endObject()
      // Every optional property was read, so no defaults are needed
      return if (mask0 == 0xfffffff9.toInt()) {
        @Suppress("UNCHECKED_CAST")
        TransitionButton(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          style = style,
          position = position,
          transitionDto = transitionDto ?: throw Util.missingProperty("transitionDto",
              "transitionDto", reader),
        )
      } else {
        // Example: {"name":"a","transitionDto":{"id":"b"}} leaves the mask at -1, which is not
        // 0xfffffff9, so this branch runs and the constructor fills style and position with null;
        // the checks for the required fields still run first.
        @Suppress("UNCHECKED_CAST") (this.constructorRef ?: TransitionButton::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaObjectType, TransitionButton.TransitionDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
        .newInstance(
            name ?: throw Util.missingProperty("name", "name", reader),
            style,
            position,
            transitionDto ?: throw Util.missingProperty("transitionDto", "transitionDto", reader),
            mask0,
            null
        )
      }
    }

  override fun toJson(writer: JsonWriter, value_: TransitionButton?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }

      // Null style or position values still reach their adapters, and the writer's serializeNulls
      // setting decides whether they are written.
      writer.beginObject()
      writer.name("name")
      this.stringAdapter.toJson(writer, value_.name)
      writer.name("style")
      this.nullableStringAdapter.toJson(writer, value_.style)
      writer.name("position")
      this.nullableIntAdapter.toJson(writer, value_.position)
      writer.name("transitionDto")
      this.transitionDtoAdapter.toJson(writer, value_.transitionDto)
      writer.endObject()
    }
}
