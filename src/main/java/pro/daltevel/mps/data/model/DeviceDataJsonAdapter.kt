/*
 * Converts DeviceData to and from JSON objects with Moshi. fromJson reads keys in any order into
 * local variables and records in a bit mask which optional properties appeared. It then builds the
 * object either by calling the constructor directly, when all of them appeared, or through the
 * reflective defaults constructor, so that missing ones take their declared defaults. toJson
 * writes all eight properties in a fixed order. The only state kept across calls is the cached
 * reflective constructor; the delegate adapters are fetched once from the Moshi instance when this
 * adapter is built.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceData>() {
    /**
     * Key order matters: selectName returns the index of the matched key, and the branches in
     * fromJson rely on these exact positions, so "id" is 0 and "creationMethod" is 7. Reordering
     * this list without changing the branches would put values into the wrong properties.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "printedBlackWhite",
            "printedColor",
            "scanned",
            "scanTimeStamp",
            "receiveTimeStamp",
            "deviceDataStatus",
            "creationMethod",
        )

    /**
     * The third argument names the property in Moshi error messages. This adapter's results are
     * checked against null in fromJson, unlike those of nullableStringAdapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(
            Double::class.javaObjectType,
            emptySet(),
            "printedBlackWhite",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "scanTimeStamp",
        )

    @Volatile
    private var constructorRef: Constructor<DeviceData>? = null

    /**
     * Capacity 32 is exactly the length of "GeneratedJsonAdapter(DeviceData)".
     */
    override fun toString(): String =
        buildString(capacity = 32) {
            append("GeneratedJsonAdapter(")
                .append("DeviceData")
            append(')')
        }

    override fun fromJson(reader: JsonReader): DeviceData {
        var id: String? = null
        var printedBlackWhite: Double? = null
        var printedColor: Double? = null
        var scanned: Double? = null
        var scanTimeStamp: String? = null
        var receiveTimeStamp: String? = null
        var deviceDataStatus: String? = null
        var creationMethod: String? = null

        // Starts with all bits set; bit n is cleared when the key at options index n is read, so a
        // bit still set later means "use the default" for that constructor parameter. Bit 0 (id)
        // is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "id" fails here at once, while an absent "id" only fails
                    // after the object is closed, through missingProperty.
                    id =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "id",
                                "id",
                                reader,
                            )
                }

                1 -> {
                    printedBlackWhite = nullableDoubleAdapter.fromJson(reader)
                    // A JSON null still counts as present, so the property is set to null rather
                    // than defaulted. If a key repeats, the later value overwrites the earlier
                    // one.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    printedColor = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    scanned = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    scanTimeStamp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    receiveTimeStamp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    deviceDataStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    creationMethod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and the value must be consumed, otherwise the next selectName
                    // would land on the unknown value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff01 has bits 1 to 7 all cleared, meaning every optional key appeared. Example:
        // with only "id" and "scanned" present, mask0 is 0xfffffff7, which fails this check and
        // takes the reflective path.
        if (mask0 == 0xffffff01.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DeviceData(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                printedBlackWhite = printedBlackWhite,
                printedColor = printedColor,
                scanned = scanned,
                scanTimeStamp = scanTimeStamp,
                receiveTimeStamp = receiveTimeStamp,
                deviceDataStatus = deviceDataStatus,
                creationMethod = creationMethod,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<DeviceData> =
                this.constructorRef
                    ?: DeviceData::class.java.getDeclaredConstructor(
                        String::class.java,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // The mask goes in as the extra int argument; Kotlin's synthetic constructor
            // substitutes the declared default for each parameter whose bit is still set. In the
            // example above, every optional property except scanned becomes its default of null.
            // Argument order must match the parameter types passed to getDeclaredConstructor.
            return localConstructor.newInstance(
                /* id = */ id ?: throw Util.missingProperty("id", "id", reader),
                /* printedBlackWhite = */ printedBlackWhite,
                /* printedColor = */ printedColor,
                /* scanned = */ scanned,
                /* scanTimeStamp = */ scanTimeStamp,
                /* receiveTimeStamp = */ receiveTimeStamp,
                /* deviceDataStatus = */ deviceDataStatus,
                /* creationMethod = */ creationMethod,
                /* mask0 = */ mask0,
                /* constructor marker = */ null,
            )
        }
    }

    /**
     * Keys are written in the same order as options. Whether a key with a null value appears in
     * the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(
        writer: JsonWriter,
        value: DeviceData?,
    ) {
        // A null object is rejected here instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("printedBlackWhite")
        nullableDoubleAdapter.toJson(writer, value.printedBlackWhite)
        writer.name("printedColor")
        nullableDoubleAdapter.toJson(writer, value.printedColor)
        writer.name("scanned")
        nullableDoubleAdapter.toJson(writer, value.scanned)
        writer.name("scanTimeStamp")
        nullableStringAdapter.toJson(writer, value.scanTimeStamp)
        writer.name("receiveTimeStamp")
        nullableStringAdapter.toJson(writer, value.receiveTimeStamp)
        writer.name("deviceDataStatus")
        nullableStringAdapter.toJson(writer, value.deviceDataStatus)
        writer.name("creationMethod")
        nullableStringAdapter.toJson(writer, value.creationMethod)
        writer.endObject()
    }
}
