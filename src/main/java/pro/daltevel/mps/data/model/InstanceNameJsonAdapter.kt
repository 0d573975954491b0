/*
 * Converts between a JSON object with an "_instanceName" key and InstanceName. fromJson records in
 * mask0 whether the key appeared. If it did, the plain constructor runs. If not, a Kotlin
 * default-argument constructor, looked up by reflection and cached in constructorRef, fills in the
 * default.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InstanceNameJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InstanceName>() {
  private val options: JsonReader.Options = JsonReader.Options.of("_instanceName")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "instanceName")

  /**
   * Written without a lock: concurrent calls may each look up the constructor, but any of them
   * caches an equal result.
   */
  @Volatile
  private var constructorRef: Constructor<InstanceName>? = null

  /**
   * Capacity 34 is the exact length: 21 for "GeneratedJsonAdapter(", 12 for the name, 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("InstanceName").append(')')
  }

  override fun fromJson(reader: JsonReader): InstanceName {
    var instanceName: String? = null
    // All bits start set, and reading _instanceName clears bit 0, so mask0 still being -1 after
    // the loop means the key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          instanceName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bit 0 cleared means the key was present, so no default is needed.
    if (mask0 == 0xfffffffe.toInt()) {
      return InstanceName(
        instanceName = instanceName
      )
    } else {
      val localConstructorRef = constructorRef
      val localConstructor: Constructor<InstanceName>
      if (localConstructorRef == null) {
        localConstructor = InstanceName::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructor
      } else {
        localConstructor = localConstructorRef
      }
      // The mask makes the constructor use the default for each parameter whose bit is still set,
      // and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
        instanceName,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: InstanceName?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_instanceName")
    nullableStringAdapter.toJson(writer, value_.instanceName)
    writer.endObject()
  }
}
