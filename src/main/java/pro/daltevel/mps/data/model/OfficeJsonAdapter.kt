/*
 * Converts between JSON objects and Office, whose three keys are all optional nullable strings.
 * fromJson clears one bit of mask0 per key read and skips unknown keys. When all three keys were
 * read, the plain constructor is used. Otherwise a cached, reflectively found default-argument
 * constructor takes the mask and supplies defaults for the missing fields. toJson writes every
 * key, including null values.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OfficeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Office>() {
  /**
   * Indices 0, 1 and 2 map to bits 0, 1 and 2 of mask0; any other key yields -1 and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "officeName",
      "actualAddress")

  /**
   * One adapter serves all three fields because each is a nullable String.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "id")

  @Volatile
  private var constructorRef: Constructor<Office>? = null

  /**
   * 28 is the exact length: 21 for the prefix, 6 for the name, 1 for the parenthesis.
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Office").append(')')
  }

  override fun fromJson(reader: JsonReader): Office {
    var id: String? = null
    var officeName: String? = null
    var actualAddress: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          officeName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          actualAddress = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means all three bits are cleared. For example, {"officeName":"A"} leaves mask0 at
    // 0xfffffffd, so the reflective path supplies defaults for id and actualAddress.
    if (mask0 == 0xfffffff8.toInt()) {
      return Office(
        id = id,
        officeName = officeName,
        actualAddress = actualAddress
      )
    } else {
      val localConstructorRef = constructorRef
      val localConstructor: Constructor<Office>
      if (localConstructorRef == null) {
        localConstructor = Office::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructor
      } else {
        localConstructor = localConstructorRef
      }
      // Each bit still set in mask0 makes the constructor use that parameter's default; null fills
      // the marker slot.
      return localConstructor.newInstance(
        id,
        officeName,
        actualAddress,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Office?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("officeName")
    nullableStringAdapter.toJson(writer, value_.officeName)
    writer.name("actualAddress")
    nullableStringAdapter.toJson(writer, value_.actualAddress)
    writer.endObject()
  }
}
