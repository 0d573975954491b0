/*
 * Converts UserEntityExtra.SecurityProfileRef to and from a JSON object with Moshi. The JSON key
 * is "_instanceName", while the Kotlin property is instanceName. fromJson clears one mask bit when
 * the key is read and then calls the normal constructor. If the key is missing, it calls a
 * reflective constructor, cached in a volatile field, that applies the null default. toJson always
 * writes the single key, even when its value is null.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserEntityExtra_SecurityProfileRefJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserEntityExtra.SecurityProfileRef>() {
    /**
     * Only the underscore-prefixed key is recognized; a plain instanceName key is skipped as
     * unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_instanceName")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "instanceName")

    @Volatile
    private var constructorRef: Constructor<UserEntityExtra.SecurityProfileRef>? = null

    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("UserEntityExtra.SecurityProfileRef")
        .append(')')
    }

    override fun fromJson(reader: JsonReader): UserEntityExtra.SecurityProfileRef {
        var instanceName: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Skipping both the name and the value keeps the reader positioned at the next
                    // key.
                    reader.skipValue()
                }
                0 -> {
                    instanceName = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0x1 records that the only parameter was supplied, even when the
                    // JSON value was null.
                    mask0 = mask0 and 0x0000_0001.inv()
                }
            }
        }
        reader.endObject()
        // The property was read, so no default is needed.
        if (mask0 == 0x0000_0001.inv()) {
            return UserEntityExtra.SecurityProfileRef(
                instanceName = instanceName,
            )
        } else {
            // The parameter types are the String property, the int mask and the marker, in that
            // order.
            val localConstructor: Constructor<UserEntityExtra.SecurityProfileRef> = this.constructorRef ?:
            UserEntityExtra.SecurityProfileRef::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // A mask of -1 tells the constructor to use the default null for instanceName.
            return localConstructor.newInstance(
                instanceName,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserEntityExtra.SecurityProfileRef?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key written here matches the one read in fromJson, so a value written and read back
        // keeps its instanceName.
        writer.name("_instanceName")
        this.nullableStringAdapter.toJson(writer, value_.instanceName)
        writer.endObject()
    }
}
