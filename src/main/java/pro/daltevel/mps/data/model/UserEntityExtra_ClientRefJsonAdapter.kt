/*
 * Converts UserEntityExtra.ClientRef to and from a JSON object with Moshi. id is required:
 * fromJson throws if it is absent or null. clientName is optional and is tracked by a bit mask.
 * When clientName was read, the class is built through its normal constructor. Otherwise a
 * reflective constructor, cached in a volatile field, receives the mask and applies the default.
 * toJson always writes both keys.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserEntityExtra_ClientRefJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserEntityExtra.ClientRef>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "clientName")

    /**
     * A non-null adapter, because id has no default and cannot be null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "clientName")

    @Volatile
    private var constructorRef: Constructor<UserEntityExtra.ClientRef>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("UserEntityExtra.ClientRef").append(')')
    }

    override fun fromJson(reader: JsonReader): UserEntityExtra.ClientRef {
        var id: String? = null
        var clientName: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // An explicit JSON null for id fails at once, naming both the property and the
                    // JSON key.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    clientName = nullableStringAdapter.fromJson(reader)
                    // The bit is 0x2 because clientName is the second constructor parameter;
                    // reading id never clears a bit, since id has no default.
                    mask0 = mask0 and 0x0000_0002.inv()
                }
            }
        }
        reader.endObject()
        // All optional properties were read, so no defaults are needed.
        if (mask0 == 0x0000_0002.inv()) {
            // A missing id is only detected after the whole object is read, and it raises a
            // missing-property error.
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            return UserEntityExtra.ClientRef(
                id = id,
                clientName = clientName,
            )
        } else {
            // The parameter types are id, clientName, the int mask and the marker, in that order.
            val localConstructor: Constructor<UserEntityExtra.ClientRef> = this.constructorRef ?:
            UserEntityExtra.ClientRef::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // id is checked again on this path, so a missing id fails before the constructor is
            // called.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                clientName,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserEntityExtra.ClientRef?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // value_.id is non-null by its type, so the non-null adapter can write it directly.
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("clientName")
        this.nullableStringAdapter.toJson(writer, value_.clientName)
        writer.endObject()
    }
}
