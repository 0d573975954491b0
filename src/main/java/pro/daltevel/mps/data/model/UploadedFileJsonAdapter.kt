package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UploadedFileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UploadedFile>() {
    /**
     * The JSON name "extension" fills the extension property. The list order sets the indexes
     * used by the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "extension", "size")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "name")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "size")

    @Volatile
    private var constructorRef: Constructor<UploadedFile>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("UploadedFile").append(')')
        }

    override fun fromJson(reader: JsonReader): UploadedFile {
        var id: String? = null
        var name: String? = null
        var extension: String? = null
        var size: Int? = null
        // Bit 1 is name, bit 2 is extension and bit 3 is size. Bit 0 (id) is never cleared
        // because id has no default.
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
                2 -> {
                    extension = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    size = this.nullableIntAdapter.fromJson(reader)
                    // 0xfffffff7 clears bit 3, the size parameter.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff1 is -1 with bits 1 to 3 cleared, meaning all three defaulted fields appeared.
        // For example, id and size alone leave 0xfffffff7, so name and extension take their
        // defaults reflectively.
        if (mask0 == 0xfffffff1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            return UploadedFile(
                id,
                name,
                extension,
                size
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RedundantSuppression")
            val localConstructor: Constructor<UploadedFile> = this.constructorRef ?:
                UploadedFile::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Arguments follow the lookup's parameter list: the four properties, then the Int
            // mask, then null for the marker.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name,
                extension,
                size,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UploadedFile?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        // The key written here is "extension", matching the name in options, so written output
        // reads back through fromJson.
        writer.name("extension")
        this.nullableStringAdapter.toJson(writer, value_.extension)
        writer.name("size")
        this.nullableIntAdapter.toJson(writer, value_.size)
        writer.endObject()
    }
}
