/*
 * Converts Employee objects to and from JSON with Moshi. fromJson reads the seven known keys in
 * any order, skips unknown ones and tracks in a bit mask which optional keys were present. When
 * all of them appear, it calls the plain constructor; otherwise it calls the Kotlin
 * default-arguments constructor, which is cached in constructorRef after the first reflective
 * lookup. toJson writes every key in a fixed order.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmployeeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Employee>() {
  /**
   * The index order must match the when branches in fromJson; the JSON key "_instanceName" feeds
   * the instanceName property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "_instanceName", "login", "position", "isClient", "active",
      "securityProfile")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Reused for instanceName, login and position; nullableBooleanAdapter likewise serves both
   * isClient and active.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "instanceName")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isClient")

  private val nullableInstanceNameAdapter: JsonAdapter<InstanceName?> =
      moshi.adapter(InstanceName::class.java, emptySet(), "securityProfile")

  @Volatile
  private var constructorRef: Constructor<Employee>? = null

  override fun toString(): String = buildString(30) { append("GeneratedJsonAdapter(").append("Employee")
      .append(')') }

  override fun fromJson(reader: JsonReader): Employee? {
    var id: String? = null
    var instanceName: String? = null
    var login: String? = null
    var position: String? = null
    var isClient: Boolean? = null
    var active: Boolean? = null
    var securityProfile: InstanceName? = null
    // Bits 1 to 6 follow parameters instanceName through securityProfile; a bit that stays set
    // makes the constructor use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null id throws at once; a missing id throws after endObject.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> {
          instanceName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          login = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          position = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          isClient = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          active = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // securityProfile is a nested JSON object decoded by the InstanceName adapter.
          securityProfile = nullableInstanceNameAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff81 means bits 1 to 6 were all cleared. For {"id":"7","login":"x"} mask0 is
    // 0xfffffffb, so the defaults constructor runs with bits 1 and 3 to 6 set.
    if (mask0 == 0xffffff81.toInt()) {
      return Employee(
        id ?: throw Util.missingProperty("id", "id", reader),
        instanceName,
        login,
        position,
        isClient,
        active,
        securityProfile,
      )
    } else {
      // The constructor takes the seven properties, then the Int mask, then a marker that is
      // passed as null.
      val localConstructor: Constructor<Employee> = this.constructorRef ?:
          Employee::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
              InstanceName::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          instanceName,
          login,
          position,
          isClient,
          active,
          securityProfile,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Employee?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    // The key is written as "_instanceName" so that fromJson can read the output back.
    writer.name("_instanceName")
    nullableStringAdapter.toJson(writer, value.instanceName)
    writer.name("login")
    nullableStringAdapter.toJson(writer, value.login)
    writer.name("position")
    nullableStringAdapter.toJson(writer, value.position)
    writer.name("isClient")
    nullableBooleanAdapter.toJson(writer, value.isClient)
    writer.name("active")
    nullableBooleanAdapter.toJson(writer, value.active)
    writer.name("securityProfile")
    nullableInstanceNameAdapter.toJson(writer, value.securityProfile)
    writer.endObject()
  }
}
