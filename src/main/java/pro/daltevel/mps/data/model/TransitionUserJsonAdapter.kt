/*
 * Converts TransitionUser to and from JSON objects with the keys id, fullName and instanceName.
 * fromJson skips unknown keys and rejects a null or missing id. It also records in mask0 which of
 * the two nullable names appeared. With both present it calls the constructor directly; otherwise
 * it calls the Kotlin defaults constructor, which it finds by reflection and keeps in
 * constructorRef. toJson writes the three keys in a fixed order.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TransitionUserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TransitionUser>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "fullName", "instanceName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "id")

    /**
     * Shared by fullName and instanceName, since both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "fullName")

    /**
     * Holds the reflected defaults constructor after the first lookup. It is volatile so that a
     * reference stored by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<TransitionUser>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("TransitionUser").append(')')
        }

    override fun fromJson(reader: JsonReader): TransitionUser {
        var id: String? = null
        var fullName: String? = null
        var instanceName: String? = null
        // Bit 1 marks fullName and bit 2 marks instanceName. A cleared bit means the key was read,
        // even if its value was null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value drops the whole unrecognised entry, so
                    // the loop stays aligned on the next name.
                    reader.skipValue()
                }
                0 -> {
                    id = this.stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    fullName = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    instanceName = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 means both names were read. For {"id":"7","instanceName":"x"} only bit 2 is
        // cleared, giving 0xfffffffb, so the reflective path leaves fullName at its null default.
        if (mask0 == 0xfffffff9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            return TransitionUser(
                id,
                fullName,
                instanceName
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RedundantSuppression")
            val localConstructor: Constructor<TransitionUser> = this.constructorRef ?:
                TransitionUser::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Passing mask0 makes the constructor keep the read values for cleared bits and use
            // defaults for set ones. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                fullName,
                instanceName,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TransitionUser?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("fullName")
        this.nullableStringAdapter.toJson(writer, value_.fullName)
        writer.name("instanceName")
        this.nullableStringAdapter.toJson(writer, value_.instanceName)
        writer.endObject()
    }
}
