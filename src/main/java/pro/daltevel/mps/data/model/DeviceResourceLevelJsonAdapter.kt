/*
 * Converts DeviceResourceLevel objects to and from JSON with Moshi. fromJson accepts the six known
 * keys in any order and records in a bit mask which optional keys were present. It then calls
 * either the full constructor or the Kotlin default-arguments constructor, which is found by
 * reflection and cached in constructorRef. toJson writes all six keys in a fixed order through the
 * same per-type adapters.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceResourceLevelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceResourceLevel>() {
  /**
   * The key order fixes the indexes that selectName returns, so it must stay in step with the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "color",
      "remainingPercentage", "type", "notifyReplacement", "notificationThreshold")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "color")

  /**
   * Shared by remainingPercentage and notificationThreshold; the boxed Integer type lets a JSON
   * null come through as null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "remainingPercentage")

  private val nullableConsumablesTypeAdapter: JsonAdapter<ConsumablesType?> =
      moshi.adapter(ConsumablesType::class.java, emptySet(), "type")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "notifyReplacement")

  /**
   * Caches the reflective constructor lookup; concurrent first calls may each look it up and store
   * it.
   */
  @Volatile
  private var constructorRef: Constructor<DeviceResourceLevel>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DeviceResourceLevel").append(')') }

  override fun fromJson(reader: JsonReader): DeviceResourceLevel? {
    var localId: String? = null
    var color: String? = null
    var remainingPercentage: Int? = null
    var type: ConsumablesType? = null
    var notifyReplacement: Boolean? = null
    var notificationThreshold: Int? = null
    // Bit i stands for constructor parameter i, and a set bit asks for that parameter's default.
    // Bit 0, for id, is never cleared because id must be present anyway.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for id fails here, while an absent id fails only after the object
        // is closed.
        0 -> localId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
            "id", reader)
        1 -> {
          color = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is an explicit null, so null is passed to the
          // constructor instead of the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          remainingPercentage = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          type = nullableConsumablesTypeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          notifyReplacement = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          notificationThreshold = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffc1 means bits 1 to 5 were all cleared, that is, every optional key was present. For
    // {"id":"a","color":"red"} mask0 ends as 0xfffffffd, so the else branch runs with bits 2 to 5
    // still set.
    if (mask0 == 0xffffffc1.toInt()) {
      return DeviceResourceLevel(
        localId ?: throw Util.missingProperty("id", "id", reader),
        color,
        remainingPercentage,
        type,
        notifyReplacement,
        notificationThreshold,
      )
    } else {
      // The extra Int parameter takes the mask, and the marker parameter is passed as null, as the
      // Kotlin defaults constructor expects.
      val localConstructor: Constructor<DeviceResourceLevel> = this.constructorRef ?:
          DeviceResourceLevel::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Int::class.javaObjectType, ConsumablesType::class.java,
              Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          localId ?: throw Util.missingProperty("id", "id", reader),
          color,
          remainingPercentage,
          type,
          notifyReplacement,
          notificationThreshold,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: DeviceResourceLevel?) {
    // Null values are rejected here; wrapping the adapter with nullSafe() writes JSON null
    // instead.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value.color)
    writer.name("remainingPercentage")
    nullableIntAdapter.toJson(writer, value.remainingPercentage)
    writer.name("type")
    nullableConsumablesTypeAdapter.toJson(writer, value.type)
    writer.name("notifyReplacement")
    nullableBooleanAdapter.toJson(writer, value.notifyReplacement)
    writer.name("notificationThreshold")
    nullableIntAdapter.toJson(writer, value.notificationThreshold)
    writer.endObject()
  }
}
