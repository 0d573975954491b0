/*
 * Converts Client to and from a JSON object with keys id and clientName. fromJson skips unknown
 * keys and fails on a null or absent id. It uses mask0 to choose the direct constructor when
 * clientName was present, or the default-argument constructor otherwise; toJson always writes both
 * keys.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class ClientJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Client>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "clientName",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "clientName")

    @Volatile
    private var constructorRef: Constructor<Client>? = null

    /**
     * Capacity 28 is the length of "GeneratedJsonAdapter(Client)": 21 + 6 + 1.
     */
    override fun toString(): String =
        buildString(28) {
            append("GeneratedJsonAdapter(").append("Client").append(')')
        }

    override fun fromJson(reader: JsonReader): Client {
        var id: String? = null
        var clientName: String? = null

        // Bit 1 (value 2) stands for clientName, the second constructor parameter, and stays set
        // while that key is absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader,
                        )
                }

                1 -> {
                    clientName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()

        // -1 with bit 2 cleared is -3, so the direct call runs only when clientName appeared, even
        // as null; for {"id":"7"} mask0 stays -1 and the branch below lets clientName default to
        // null.
        return if (mask0 == -3) {
            @Suppress("UNCHECKED_CAST")
            Client(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                clientName = clientName,
            )
        } else {
            // Kotlin's default-argument constructor takes the usual parameters plus the bitmask
            // and a marker; it is cached in the volatile field, and a race only repeats the
            // lookup.
            @Suppress("LocalVariableName")
            val localConstructor: Constructor<Client> =
                constructorRef
                    ?: Client::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also {
                        constructorRef = it
                    }
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                clientName,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: Client?,
    ) {
        // A null Client is refused instead of being written as JSON null; wrap the adapter with
        // nullSafe for nullable values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("clientName")
        nullableStringAdapter.toJson(writer, value.clientName)
        writer.endObject()
    }
}
