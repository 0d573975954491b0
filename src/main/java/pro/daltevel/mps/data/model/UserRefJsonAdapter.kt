/*
 * Reads and writes UserRef as a JSON object with the keys id, name and _instanceName. fromJson
 * makes a single pass over the object and matches each key by its index in options. It records in
 * a bit mask which of the two optional keys appeared. When both appeared it calls the UserRef
 * constructor directly; otherwise it calls the Kotlin defaults constructor, found by reflection
 * and cached in constructorRef. toJson always writes all three keys, including null values.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi-адаптер для UserRef: JSON-ключ `_instanceName` сопоставляется
 * со свойством instanceName.
 */
class UserRefJsonAdapter(moshi: Moshi) : JsonAdapter<UserRef>() {

    // Кэш конструктора с маской значений по умолчанию.
    @Volatile private var constructorRef: Constructor<UserRef>? = null

    /**
     * selectName returns the index of the matching key in this list (0 for id, 1 for name, 2 for
     * _instanceName) and -1 for any other key, so the branches in fromJson depend on this order.
     */
    private val options = JsonReader.Options.of("id", "name", "_instanceName")
    /**
     * id is not nullable, so a JSON null read through this adapter is turned into an
     * unexpectedNull error in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): UserRef {
        var id: String? = null
        var name: String? = null
        var instanceName: String? = null
        // All bits start set. A set bit tells the defaults constructor to use the parameter's
        // default value, so each optional key found clears its own bit.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                }
                // The bit is cleared even when the JSON value is null, so an explicit null
                // overrides the default rather than falling back to it.
                1 -> name = nullableStringAdapter.fromJson(reader).also { mask0 = mask0 and 0x2.inv() }
                2 -> instanceName = nullableStringAdapter.fromJson(reader).also { mask0 = mask0 and 0x4.inv() }
                -1 -> {
                    // Unknown keys are dropped with their values, so extra server fields never
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // name и instanceName присутствовали в JSON → конструируем обычным способом.
        if (mask0 == -7) {
            return UserRef(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
                instanceName = instanceName,
            )
        }

        // Часть полей отсутствовала → используем defaults-маску через рефлексию.
        val ctor = constructorRef
            ?: (UserRef::class.java
                .getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                .also { constructorRef = it })

        // Example: only name was present, so mask0 is -1 & ~2 = -3; bit 2 stays set and
        // instanceName takes its default. The trailing null fills the marker parameter required by
        // the defaults constructor's signature.
        val args: Array<Any?> = arrayOf(
            id ?: throw Util.missingProperty("id", "id", reader),
            name,
            instanceName,
            mask0,
            null,
        )
        return ctor.newInstance(*args)
    }

    override fun toJson(writer: JsonWriter, value: UserRef?) {
        // A null UserRef is rejected here; nullable values need the adapter wrapped with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id"); stringAdapter.toJson(writer, value.id)
        writer.name("name"); nullableStringAdapter.toJson(writer, value.name)
        writer.name("_instanceName"); nullableStringAdapter.toJson(writer, value.instanceName)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "UserRef" + ")"
}
