/*
 * Converts between JSON objects and Manufacturer, where "id" is required and the two name keys are
 * optional. fromJson reads keys in any order, skips unknown ones and clears a bit in mask0 for
 * each optional key it sees. When both were seen, the plain constructor runs. Otherwise the
 * reflective default-argument constructor, cached in constructorRef, receives the mask so that
 * absent fields get their defaults. toJson always writes all three keys in a fixed order.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ManufacturerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Manufacturer>() {
  /**
   * selectName returns the index of a matching key here, or -1 for any other key, which fromJson
   * then skips along with its value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "manufacturerName",
      "shortName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "manufacturerName")

  @Volatile
  private var constructorRef: Constructor<Manufacturer>? = null

  /**
   * 34 is the exact length: 21 for the prefix, 12 for the name, 1 for the parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("Manufacturer").append(')')
  }

  override fun fromJson(reader: JsonReader): Manufacturer {
    var id: String? = null
    var manufacturerName: String? = null
    var shortName: String? = null
    // Bit 1 tracks manufacturerName and bit 2 tracks shortName; id has no bit because it has no
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader)
          // Rejects an explicit JSON null for the non-null id.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          manufacturerName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          shortName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 has bits 1 and 2 cleared, so both optional keys were read. For example,
    // {"id":"7"} leaves mask0 at -1 and takes the reflective path, which supplies defaults for
    // both names.
    if (mask0 == 0xfffffff9.toInt()) {
      // A missing "id" key throws here instead of building a Manufacturer.
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      return Manufacturer(
        id = id,
        manufacturerName = manufacturerName,
        shortName = shortName
      )
    } else {
      val localConstructorRef = constructorRef
      val localConstructor: Constructor<Manufacturer>
      if (localConstructorRef == null) {
        localConstructor = Manufacturer::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructor
      } else {
        localConstructor = localConstructorRef
      }
      // id is checked here too, because the reflective path needs it just as much as the plain
      // one.
      return localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id",
          reader),
          manufacturerName,
          shortName,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Manufacturer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("manufacturerName")
    nullableStringAdapter.toJson(writer, value_.manufacturerName)
    writer.name("shortName")
    nullableStringAdapter.toJson(writer, value_.shortName)
    writer.endObject()
  }
}
