/*
 * Converts a SavedAccount to and from a JSON object with the keys id, username, serverURL,
 * fullName and userProfile. fromJson walks the object key by key. It matches each name against
 * options and passes the value to a shared String adapter or to the UserProfile adapter. It builds
 * the account only after the object is closed and every key has been seen. toJson writes the same
 * keys in a fixed order, using adapters taken from the Moshi instance passed in at construction.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SavedAccountJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SavedAccount>() {
    /**
     * selectName returns the position of a key in this list, so this order must match the branch
     * numbers in fromJson; reordering it would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "username",
        "serverURL", "fullName", "userProfile")

    /**
     * One String adapter serves all four text fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val userProfileAdapter: JsonAdapter<UserProfile> =
        moshi.adapter(UserProfile::class.java, emptySet(), "userProfile")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SavedAccount").append(')') }

    /**
     * Every key is required and must not be null. A JSON null throws at once through
     * unexpectedNull, while a key that never appears throws through missingProperty once the
     * object is closed. If a key repeats, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): SavedAccount {
        var id: String? = null
        var username: String? = null
        var serverURL: String? = null
        var fullName: String? = null
        var userProfile: UserProfile? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                        "username", reader)
                2 -> serverURL = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverURL",
                        "serverURL", reader)
                3 -> fullName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fullName",
                        "fullName", reader)
                4 -> userProfile = userProfileAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userProfile",
                        "userProfile", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SavedAccount(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            username = username ?: throw Util.missingProperty("username", "username", reader),
            serverURL = serverURL ?: throw Util.missingProperty("serverURL", "serverURL", reader),
            fullName = fullName ?: throw Util.missingProperty("fullName", "fullName", reader),
            userProfile = userProfile ?: throw Util.missingProperty("userProfile", "userProfile",
                    reader)
        )
    }

    /**
     * A null account throws instead of being written as JSON null; callers must wrap the adapter
     * with nullSafe to write nulls.
     */
    override fun toJson(writer: JsonWriter, value_: SavedAccount?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("serverURL")
        stringAdapter.toJson(writer, value_.serverURL)
        writer.name("fullName")
        stringAdapter.toJson(writer, value_.fullName)
        writer.name("userProfile")
        userProfileAdapter.toJson(writer, value_.userProfile)
        writer.endObject()
    }
}
