/*
 * Converts ConsumablesType to and from JSON objects with Moshi. fromJson reads fields in any
 * order, skips unknown names and records in a bit mask which optional fields appeared. That mask
 * decides between the ordinary constructor and a cached reflective constructor that fills in
 * default arguments. toJson writes all four fields in a fixed order through the same delegate
 * adapters.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated adapter for the [ConsumablesType] model.
 */
class ConsumablesTypeJsonAdapter(moshi: Moshi) : JsonAdapter<ConsumablesType>() {
    /**
     * The position of each name gives the index that selectName returns in fromJson: 0 for id, 1
     * for name, 2 for isCartridge and 3 for dependsOnColor.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "isCartridge", "dependsOnColor")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isCartridge")

    /**
     * Caches the reflected constructor after the first lookup, and volatile makes the stored
     * reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<ConsumablesType>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ConsumablesType)"

    override fun fromJson(reader: JsonReader): ConsumablesType {
        var id: String? = null
        var name: String? = null
        var isCartridge: Boolean? = null
        var dependsOnColor: Boolean? = null

        // All bits start set, and bits 2, 4 and 8 are cleared as name, isCartridge and
        // dependsOnColor are read; a bit still set means that parameter takes its default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // An explicit JSON null for id fails here, while an absent id fails after the
                    // loop through missingProperty.
                    if (id == null) throw Util.unexpectedNull(
                        "id", "id", reader,
                    )
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    isCartridge = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    dependsOnColor = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -1 with bits 2, 4 and 8 cleared is -15, so every optional field was present and the
        // plain constructor needs no defaults.
        if (mask0 == -15) {
            return ConsumablesType(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
                isCartridge = isCartridge,
                dependsOnColor = dependsOnColor,
            )
        }

        // For example, if only name is present, mask0 is -3, so this constructor fills isCartridge
        // and dependsOnColor with their null defaults.
        val localConstructor = constructorRef ?: run {
            ConsumablesType::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        }

        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name,
            isCartridge,
            dependsOnColor,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ConsumablesType?) {
        if (value_ == null) throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values.",
        )

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("isCartridge")
        nullableBooleanAdapter.toJson(writer, value_.isCartridge)
        writer.name("dependsOnColor")
        nullableBooleanAdapter.toJson(writer, value_.dependsOnColor)
        writer.endObject()
    }
}
