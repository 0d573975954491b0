package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GroupRefJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GroupRef>() {
    /**
     * selectName returns 0 for id and 1 for name, matching the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<GroupRef>? = null

    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("GroupRef").append(')')
        }

    override fun fromJson(reader: JsonReader): GroupRef {
        var id: String? = null
        var name: String? = null
        // Bit 1 is name. Bit 0 (id) is never cleared because id has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = this.stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    name = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd means name was present, so the plain constructor is enough.
        if (mask0 == 0xfffffffd.toInt()) {
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            return GroupRef(
                id,
                name
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RedundantSuppression")
            val localConstructor: Constructor<GroupRef> = this.constructorRef ?:
                GroupRef::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: GroupRef?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
