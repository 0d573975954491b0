/*
 * Converts AuthToken to and from a JSON object. fromJson accepts keys in any order and skips
 * unknown ones. It notes in mask0 which optional keys appeared, then builds the object either
 * directly or through the Kotlin default-argument constructor, so absent keys get their declared
 * defaults. toJson writes all four keys in a fixed order, and the cached constructor is the only
 * state kept between calls.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class AuthTokenJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AuthToken>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "access_token",
            "refresh_token",
            "expires_in",
            "token_type",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "accessToken")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "expiresIn")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tokenType")

    @Volatile
    private var constructorRef: Constructor<AuthToken>? = null

    /**
     * Capacity 31 is the exact length of "GeneratedJsonAdapter(AuthToken)": 21 + 9 + 1 characters.
     */
    override fun toString(): String =
        buildString(31) {
            append("GeneratedJsonAdapter(").append("AuthToken").append(')')
        }

    override fun fromJson(reader: JsonReader): AuthToken {
        var accessToken: String? = null
        var refreshToken: String? = null
        var expiresIn: Int? = null
        var tokenType: String? = null

        // All bits set means every optional parameter still needs its default; bit 2 (value 4)
        // stands for expiresIn and bit 3 (value 8) for tokenType, matching their parameter
        // positions.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for a required token fails here with unexpectedNull, while
                // a missing key is caught only after the loop, with missingProperty.
                0 -> {
                    accessToken =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "accessToken",
                            "access_token",
                            reader,
                        )
                }

                1 -> {
                    refreshToken =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "refreshToken",
                            "refresh_token",
                            reader,
                        )
                }

                2 -> {
                    expiresIn = nullableIntAdapter.fromJson(reader)
                    // Clearing the bit records that the key was present even if its value was
                    // null, so the default is not applied.
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    tokenType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
            }
        }
        reader.endObject()

        // -1 with bits 4 and 8 cleared is -13, reached only when both expires_in and token_type
        // were present; a body carrying only expires_in leaves mask0 at -5 and takes the
        // reflective branch, so tokenType gets its default.
        return if (mask0 == -13) {
            @Suppress("UNCHECKED_CAST")
            AuthToken(
                accessToken =
                    accessToken ?: throw Util.missingProperty(
                        "accessToken",
                        "access_token",
                        reader,
                    ),
                refreshToken =
                    refreshToken ?: throw Util.missingProperty(
                        "refreshToken",
                        "refresh_token",
                        reader,
                    ),
                expiresIn = expiresIn,
                tokenType = tokenType,
            )
        } else {
            // The trailing int and marker parameters are the bitmask and marker that Kotlin's
            // default-argument constructor expects; the lookup is cached in the volatile field,
            // and a race only repeats it.
            @Suppress("LocalVariableName")
            val localConstructor: Constructor<AuthToken> =
                constructorRef
                    ?: AuthToken::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        String::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorRef = it }
            localConstructor.newInstance(
                accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
                refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", reader),
                expiresIn,
                tokenType,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: AuthToken?,
    ) {
        // Null values are refused rather than written as JSON null, so a nullable AuthToken needs
        // this adapter wrapped with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.name("expires_in")
        nullableIntAdapter.toJson(writer, value.expiresIn)
        writer.name("token_type")
        nullableStringAdapter.toJson(writer, value.tokenType)
        writer.endObject()
    }
}
