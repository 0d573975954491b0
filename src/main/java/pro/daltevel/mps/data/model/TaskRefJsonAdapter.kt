package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskRefJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TaskRef>() {
    /**
     * The list order sets the indexes used by the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "number", "header")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "id")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "number")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "header")

    @Volatile
    private var constructorRef: Constructor<TaskRef>? = null

    override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("TaskRef").append(')')
        }

    override fun fromJson(reader: JsonReader): TaskRef {
        var id: String? = null
        var number: Int? = null
        var header: String? = null
        // Bit 1 is number and bit 2 is header. Bit 0 (id) is never cleared because id has no
        // default.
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
                    number = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    header = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared, meaning number and header both appeared.
        if (mask0 == 0xfffffff9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            return TaskRef(
                id,
                number,
                header
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RedundantSuppression")
            val localConstructor: Constructor<TaskRef> = this.constructorRef ?:
                TaskRef::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                number,
                header,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TaskRef?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("number")
        this.nullableIntAdapter.toJson(writer, value_.number)
        writer.name("header")
        this.nullableStringAdapter.toJson(writer, value_.header)
        writer.endObject()
    }
}
