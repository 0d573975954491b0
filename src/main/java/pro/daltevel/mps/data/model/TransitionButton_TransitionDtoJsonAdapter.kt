/*
 * Converts TransitionButton.TransitionDto to and from JSON objects with the keys id, context and
 * isResetAssignee. fromJson reads the keys in any order and skips unknown ones, and it tracks in a
 * bit mask which optional keys appeared. It then calls either the plain constructor or the Kotlin
 * defaults constructor, which it finds by reflection and caches in constructorRef. toJson writes
 * all three keys back in a fixed order through the same per-type adapters.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TransitionButton_TransitionDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TransitionButton.TransitionDto>() {
    /**
     * The list order sets the indexes 0 to 2 that selectName returns for the when branches below,
     * so reordering it would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "context", "isResetAssignee")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "context")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
        emptySet(), "isResetAssignee")

    @Volatile
    private var constructorRef: Constructor<TransitionButton.TransitionDto>? = null

    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("TransitionButton.TransitionDto").append(')')
        }

    override fun fromJson(reader: JsonReader): TransitionButton.TransitionDto {
        var id: String? = null
        var context: String? = null
        var isResetAssignee: Boolean? = null
        // Starts with every bit set. Bit 1 stands for context and bit 2 for isResetAssignee, and a
        // cleared bit means that key was read. id never gets a bit, because a missing id is an
        // error below.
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
                    // An explicit JSON null for id is rejected at once instead of waiting for the
                    // end of the object.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    context = this.nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null
                    // replaces the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    isResetAssignee = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared, so both optional keys were seen. For
        // example, {"id":"a","context":"b"} leaves 0xfffffffd, and the reflective path lets
        // isResetAssignee take its default.
        if (mask0 == 0xfffffff9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            return TransitionButton.TransitionDto(
                id,
                context,
                isResetAssignee
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RedundantSuppression")
            val localConstructor: Constructor<TransitionButton.TransitionDto> = this.constructorRef ?:
                TransitionButton.TransitionDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The mask tells the defaults constructor which arguments to replace with defaults,
            // and the trailing null fills its marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                context,
                isResetAssignee,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TransitionButton.TransitionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, each through the adapter that matches its
        // nullability.
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("context")
        this.nullableStringAdapter.toJson(writer, value_.context)
        writer.name("isResetAssignee")
        this.nullableBooleanAdapter.toJson(writer, value_.isResetAssignee)
        writer.endObject()
    }
}
