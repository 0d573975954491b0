/*
 * Converts DeviceModel to and from a JSON object with Moshi. Reading matches each key against
 * options and reads its value through the adapter for that type. It also records in a bit mask
 * which optional properties appeared. The object is then built through the primary constructor or,
 * when any optional key was absent, through a reflective constructor that fills the absent ones
 * with their declared defaults. Writing emits all seven properties in declaration order, and the
 * reflected constructor is looked up once and kept in constructorRef.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class DeviceModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceModel>() {

    /**
     * The order of these names fixes the indexes that selectName returns in fromJson, so
     * reordering them requires matching changes to the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "deviceModelName",
        "speedBlack", "speedColor", "maxMonthlyDutyCycle", "supportedInterfaces", "manufacturer")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "deviceModelName")

    /**
     * Int::class.javaObjectType asks for the boxed Integer adapter so JSON null can be read into a
     * nullable Int; speedBlack, speedColor and maxMonthlyDutyCycle share this one adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "speedBlack")

    private val nullableManufacturerAdapter: JsonAdapter<Manufacturer?> =
        moshi.adapter(Manufacturer::class.java, emptySet(), "manufacturer")

    /**
     * Volatile so a constructor cached by one thread is seen by others; a thread that still reads
     * null looks it up again itself.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceModel>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("DeviceModel").append(')')
    }

    override fun fromJson(reader: JsonReader): DeviceModel {
        var id: String? = null
        var deviceModelName: String? = null
        var speedBlack: Int? = null
        var speedColor: Int? = null
        var maxMonthlyDutyCycle: Int? = null
        var supportedInterfaces: String? = null
        var manufacturer: Manufacturer? = null
        // Starts with every bit set; bits 1 to 6 (values 2 through 64) belong to the six optional
        // properties and are cleared when their key is read, even when its value is JSON null. Bit
        // 0, for id, is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id fails here, while a missing id key fails later with
                // missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    deviceModelName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    speedBlack = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    speedColor = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    maxMonthlyDutyCycle = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    supportedInterfaces = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    manufacturer = nullableManufacturerAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                -1 -> {
                    // Keys not in options are skipped together with their values, so unknown
                    // fields do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All optional properties were present: call the primary constructor directly.
        if (mask0 == -127) {
            return DeviceModel(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                deviceModelName = deviceModelName,
                speedBlack = speedBlack,
                speedColor = speedColor,
                maxMonthlyDutyCycle = maxMonthlyDutyCycle,
                supportedInterfaces = supportedInterfaces,
                manufacturer = manufacturer,
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // Synthetic constructor that applies default values for the properties flagged in the mask.
                localConstructor = DeviceModel::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    String::class.java, Manufacturer::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // Example: JSON with only id and speedBlack leaves mask0 = -1 and 4.inv() = -5, whose
            // set bits make the constructor use defaults for deviceModelName, speedColor,
            // maxMonthlyDutyCycle, supportedInterfaces and manufacturer; the trailing null fills
            // the marker parameter.
            return localConstructor!!.newInstance(id ?:
                    throw Util.missingProperty("id", "id", reader),
                deviceModelName,
                speedBlack,
                speedColor,
                maxMonthlyDutyCycle,
                supportedInterfaces,
                manufacturer,
                mask0,
                null
            )
        }
    }

    /**
     * A null DeviceModel is rejected. Each property is written through its adapter, and whether
     * null properties appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: DeviceModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("deviceModelName")
        nullableStringAdapter.toJson(writer, value.deviceModelName)
        writer.name("speedBlack")
        nullableIntAdapter.toJson(writer, value.speedBlack)
        writer.name("speedColor")
        nullableIntAdapter.toJson(writer, value.speedColor)
        writer.name("maxMonthlyDutyCycle")
        nullableIntAdapter.toJson(writer, value.maxMonthlyDutyCycle)
        writer.name("supportedInterfaces")
        nullableStringAdapter.toJson(writer, value.supportedInterfaces)
        writer.name("manufacturer")
        nullableManufacturerAdapter.toJson(writer, value.manufacturer)
        writer.endObject()
    }

}
