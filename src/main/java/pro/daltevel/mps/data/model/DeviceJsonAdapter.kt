/*
 * Converts Device to and from JSON with Moshi, using the same read, mask and construct path as the
 * DeviceData adapter. Keys are matched by index, each optional key that appears clears its bit,
 * and the mask decides between a direct constructor call and the cached reflective defaults
 * constructor. The JSON key "_instanceName" maps to the instanceNameAuto property in both
 * directions. The nested deviceModel object is read and written by the adapter Moshi supplies for
 * DeviceModel.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Device>() {
    /**
     * Indexes 0 to 5 are the branch numbers in fromJson. "_instanceName" at index 3 is the only
     * key whose name differs from its property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "deviceNumber",
            "serialNumber",
            "_instanceName",
            "managed",
            "deviceModel",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "deviceNumber",
        )

    /**
     * javaObjectType requests the boxed Boolean, so a JSON null can be carried as null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "managed",
        )

    /**
     * Looked up from the Moshi instance once, when this adapter is constructed, and reused for
     * every nested deviceModel value.
     */
    private val nullableDeviceModelAdapter: JsonAdapter<DeviceModel?> =
        moshi.adapter(
            DeviceModel::class.java,
            emptySet(),
            "deviceModel",
        )

    @Volatile
    private var constructorRef: Constructor<Device>? = null

    /**
     * Capacity 28 is exactly the length of "GeneratedJsonAdapter(Device)".
     */
    override fun toString(): String =
        buildString(capacity = 28) {
            append("GeneratedJsonAdapter(")
                .append("Device")
            append(')')
        }

    override fun fromJson(reader: JsonReader): Device {
        var id: String? = null
        var deviceNumber: String? = null
        var serialNumber: String? = null
        var instanceName: String? = null
        var managed: Boolean? = null
        var deviceModel: DeviceModel? = null

        // Bits 1 to 5 stand for deviceNumber, serialNumber, _instanceName, managed and
        // deviceModel; a bit still set at the end means that parameter takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "id" fails here at once, while an absent "id" fails only
                    // after endObject, through missingProperty.
                    id =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "id",
                                "id",
                                reader,
                            )
                }

                1 -> {
                    deviceNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    serialNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    // The value from "_instanceName" is held in a local named instanceName and
                    // passed to the instanceNameAuto parameter.
                    instanceName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    // A JSON null here still clears bit 4, so managed becomes null instead of
                    // taking its default.
                    managed = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    deviceModel = nullableDeviceModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both name and value keeps the reader positioned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc1 has bits 1 to 5 cleared. Example: a body with only "id" and "managed" leaves
        // mask0 at 0xffffffef, so the reflective path runs and the other four properties take
        // Device's defaults.
        if (mask0 == 0xffffffc1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Device(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                deviceNumber = deviceNumber,
                serialNumber = serialNumber,
                instanceNameAuto = instanceName,
                managed = managed,
                deviceModel = deviceModel,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<Device> =
                this.constructorRef
                    ?: Device::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        DeviceModel::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // Arguments must follow the order of the parameter types given to
            // getDeclaredConstructor; mask0 tells the synthetic constructor which parameters to
            // replace with defaults.
            return localConstructor.newInstance(
                /* id = */ id ?: throw Util.missingProperty("id", "id", reader),
                /* deviceNumber = */ deviceNumber,
                /* serialNumber = */ serialNumber,
                /* instanceNameAuto = */ instanceName,
                /* managed = */ managed,
                /* deviceModel = */ deviceModel,
                /* mask0 = */ mask0,
                /* constructor marker = */ null,
            )
        }
    }

    /**
     * Writes all six keys in options order. Whether null values appear depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(
        writer: JsonWriter,
        value: Device?,
    ) {
        // A null Device is rejected instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("deviceNumber")
        nullableStringAdapter.toJson(writer, value.deviceNumber)
        writer.name("serialNumber")
        nullableStringAdapter.toJson(writer, value.serialNumber)
        // Written back under "_instanceName", so output read by fromJson fills instanceNameAuto
        // again.
        writer.name("_instanceName")
        nullableStringAdapter.toJson(writer, value.instanceNameAuto)
        writer.name("managed")
        nullableBooleanAdapter.toJson(writer, value.managed)
        writer.name("deviceModel")
        nullableDeviceModelAdapter.toJson(writer, value.deviceModel)
        writer.endObject()
    }
}
