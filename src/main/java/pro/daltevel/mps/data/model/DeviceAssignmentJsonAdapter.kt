/*
 * Reads and writes DeviceAssignment JSON by hand through Moshi. fromJson matches each key against
 * a fixed name table and decodes the value with an adapter for that type. It also records in a bit
 * mask which optional keys appeared. A complete object goes straight to the constructor; otherwise
 * a cached reflective constructor fills in the missing properties with their declared defaults.
 * toJson writes the same nine keys in table order, and the delegate adapters are fetched once from
 * the Moshi instance when this adapter is built.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class DeviceAssignmentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceAssignment>() {
    /**
     * Order matters here: selectName returns the index of the matched name, and the branches and
     * mask bits in fromJson follow these indices.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "_instanceName",
            "device",
            "client",
            "office",
            "location",
            "department",
            "isActive",
            "endDateTime",
        )

    /**
     * The trailing name only labels error messages; this adapter yields null for a JSON null,
     * which fromJson turns into an error for id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Shared by both nullable string properties, instanceNameAuto and endDateTime.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "instanceNameAuto")

    private val nullableDeviceAdapter: JsonAdapter<Device?> = moshi.adapter(Device::class.java, emptySet(), "device")

    private val nullableClientAdapter: JsonAdapter<Client?> = moshi.adapter(Client::class.java, emptySet(), "client")

    private val nullableOfficeAdapter: JsonAdapter<Office?> = moshi.adapter(Office::class.java, emptySet(), "office")

    private val nullableInstanceNameAdapter: JsonAdapter<InstanceName?> = moshi.adapter(InstanceName::class.java, emptySet(), "location")

    private val nullableDepartmentAdapter: JsonAdapter<Department?> = moshi.adapter(Department::class.java, emptySet(), "department")

    /**
     * Uses the boxed Boolean type so that a null or absent value can be held.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isActive")

    /**
     * Caches the defaults constructor after its first lookup; concurrent first calls may each look
     * it up, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceAssignment>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("DeviceAssignment").append(')')
    }

    override fun fromJson(reader: JsonReader): DeviceAssignment {
        var id: String? = null
        var instanceNameAuto: String? = null
        var device: Device? = null
        var client: Client? = null
        var office: Office? = null
        var location: InstanceName? = null
        var department: Department? = null
        var isActive: Boolean? = null
        var endDateTime: String? = null
        // All bits start set. Bit n stands for property n in the options table and is cleared once
        // that key is read, even if its value is null.
        var mask0 = -1
        
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    // Unknown keys and their values are consumed, so the reader stays positioned
                    // on the next name.
                    reader.skipValue()
                }
                
                // id never clears a mask bit: a JSON null fails here, and a missing key fails
                // after the loop.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                
                1 -> {
                    instanceNameAuto = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1 (0x2); the later branches clear 0x4 through 0x100 for indices 2
                    // to 8.
                    mask0 = mask0 and (0x2.inv())
                }
                
                2 -> {
                    device = nullableDeviceAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4.inv())
                }
                
                3 -> {
                    client = nullableClientAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8.inv())
                }
                
                4 -> {
                    office = nullableOfficeAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10.inv())
                }
                
                5 -> {
                    location = nullableInstanceNameAdapter.fromJson(reader)
                    mask0 = mask0 and (0x20.inv())
                }
                
                6 -> {
                    department = nullableDepartmentAdapter.fromJson(reader)
                    mask0 = mask0 and (0x40.inv())
                }
                
                7 -> {
                    isActive = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x80.inv())
                }
                
                8 -> {
                    endDateTime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x100.inv())
                }
                
                else -> { // Do nothing
                }
            }
        }
        reader.endObject()
        
        // When all eight optional keys were read, bits 1 to 8 are clear. -1 minus 0x1FE (510) is
        // -511, so the plain constructor can be called.
        if (mask0 == -511) {
            // All optional parameters present, no defaults needed
            @Suppress("UNCHECKED_CAST")
            return DeviceAssignment(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                instanceNameAuto = instanceNameAuto,
                device = device,
                client = client,
                office = office,
                location = location,
                department = department,
                isActive = isActive,
                endDateTime = endDateTime
            )
        }
        
        // Otherwise the Kotlin defaults constructor is used, taking the nine properties, the Int
        // mask, then the marker. Example: if only device is missing, bit 2 stays set, mask0 is
        // -511 plus 4, that is -507, and device takes its declared default.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<DeviceAssignment> =
            this.constructorRef ?: DeviceAssignment::class.java
                .getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Device::class.java,
                    Client::class.java,
                    Office::class.java,
                    InstanceName::class.java,
                    Department::class.java,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
        
        // Argument order must match the parameter types listed above; id is checked here too,
        // throwing when the key never appeared.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            instanceNameAuto,
            device,
            client,
            office,
            location,
            department,
            isActive,
            endDateTime,
            mask0,
            null
        )
    }

    /**
     * Writes every property, including null values; whether a null is emitted or dropped depends
     * on the writer's settings.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: DeviceAssignment?,
    ) {
        // A nullable value is handled by wrapping this adapter with nullSafe, not here.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("_instanceName")
        nullableStringAdapter.toJson(writer, value_.instanceNameAuto)
        writer.name("device")
        nullableDeviceAdapter.toJson(writer, value_.device)
        writer.name("client")
        nullableClientAdapter.toJson(writer, value_.client)
        writer.name("office")
        nullableOfficeAdapter.toJson(writer, value_.office)
        writer.name("location")
        nullableInstanceNameAdapter.toJson(writer, value_.location)
        writer.name("department")
        nullableDepartmentAdapter.toJson(writer, value_.department)
        writer.name("isActive")
        nullableBooleanAdapter.toJson(writer, value_.isActive)
        writer.name("endDateTime")
        nullableStringAdapter.toJson(writer, value_.endDateTime)
        writer.endObject()
    }
}
