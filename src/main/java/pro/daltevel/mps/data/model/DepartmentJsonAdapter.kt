/*
 * Converts Department to and from JSON objects with Moshi. fromJson records in mask0 whether name
 * appeared. If it did, the ordinary constructor is called; otherwise a cached reflective
 * constructor receives the mask so that name takes its default.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated adapter for the [Department] model.
 */
class DepartmentJsonAdapter(moshi: Moshi) : JsonAdapter<Department>() {
    /**
     * The position of each name fixes the selectName result: 0 for id and 1 for name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Holds the default-argument constructor once it has been looked up, and volatile makes the
     * cached reference visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<Department>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Department)"

    override fun fromJson(reader: JsonReader): Department {
        var id: String? = null
        var name: String? = null

        // Starts at -1, and reading name clears bit 2, which gives -3.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // A JSON null for id is rejected immediately, while a missing id is caught
                    // after the loop.
                    if (id == null) throw Util.unexpectedNull(
                        "id", "id", reader,
                    )
                }
                1 -> {
                    // A repeated name key overwrites the earlier value.
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -3 means name was present, so the primary constructor can take both values directly.
        if (mask0 == -3) {
            return Department(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
            )
        }

        // Reached only when name was absent: mask0 stays -1, and its set bit 2 tells the
        // constructor to apply the default null.
        val localConstructor = constructorRef ?: run {
            Department::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        }

        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: Department?) {
        if (value_ == null) throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values.",
        )

        // Both fields are written in a fixed order, even when name is null.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
