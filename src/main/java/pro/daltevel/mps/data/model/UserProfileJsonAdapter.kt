/*
 * Reads and writes UserProfile as a JSON object with Moshi. fromJson matches each name against the
 * options table and decodes its value with the matching delegate adapter, and mask0 records which
 * optional fields appeared. It then builds the profile with the plain constructor, or with a
 * reflected defaults constructor that is cached in constructorRef when some field was absent.
 * toJson writes all twelve names in declaration order and hands null optional values to the
 * delegates as they are.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for [UserProfile].
 */
class UserProfileJsonAdapter(moshi: Moshi) : JsonAdapter<UserProfile>() {

    /**
     * Order matters: selectName returns the index into this list, and both the when branches in
     * fromJson and the bit positions in mask0 use the same indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "firstName",
        "lastName",
        "login",
        "permission",
        "securityProfile",
        "position",
        "clientId",
        "clientName",
        "clientIds",
        "email",
        "phone"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * This one delegate is shared by all nine optional String properties. The field name passed
     * here only labels the adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "firstName")

    private val nullableInstanceNameAdapter: JsonAdapter<InstanceName?> =
        moshi.adapter(InstanceName::class.java, emptySet(), "securityProfile")

    /**
     * The type is built at runtime because List<String> erases to List, and the parameterized type
     * lets Moshi pick a String element adapter.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "clientIds",
        )

    /**
     * Caches the reflected defaults constructor so the lookup happens once. Volatile makes a
     * lookup done on one thread visible to others, and a race between threads only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserProfile>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserProfile)"

    override fun fromJson(reader: JsonReader): UserProfile? {
        var id: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var login: String? = null
        var permission: String? = null
        var securityProfile: InstanceName? = null
        var position: String? = null
        var clientId: String? = null
        var clientName: String? = null
        var clientIds: List<String>? = null
        var email: String? = null
        var phone: String? = null
        // A cleared bit marks a property that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id throws here. An id that never appears is caught only after
                // the loop.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit JSON null, so that null is passed
                    // through instead of the constructor default.
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    login = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    permission = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    securityProfile = nullableInstanceNameAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    position = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    clientId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    clientName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    clientIds = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                -1 -> {
                    // The name and its value are both skipped, so fields the model does not know
                    // do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // id has no default value, so a missing id must throw rather than reach either
        // constructor.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }

        // Every optional property was present, so the full constructor can be used directly
        if (mask0 == -4095) {
            // -4095 is -1 with bits 1 to 11 cleared: -1 minus 4094 (2+4+…+2048). Bit 0 stays set
            // because the id branch never touches the mask.
            return UserProfile(
                id = id,
                firstName = firstName,
                lastName = lastName,
                login = login,
                permission = permission,
                securityProfile = securityProfile,
                position = position,
                clientId = clientId,
                clientName = clientName,
                clientIds = clientIds,
                email = email,
                phone = phone,
            )
        }

        // Otherwise the synthetic defaults constructor fills in the missing properties
        val localConstructor: Constructor<UserProfile> = constructorRef
            ?: UserProfile::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                InstanceName::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // mask0 tells the defaults constructor which parameters take their declared defaults, and
        // the trailing null fills the marker slot. For example, reading only id and login clears
        // bit 3 and gives -9, so the other ten optional fields use their defaults.
        return localConstructor.newInstance(
            id,
            firstName,
            lastName,
            login,
            permission,
            securityProfile,
            position,
            clientId,
            clientName,
            clientIds,
            email,
            phone,
            mask0,
            null,
        )
    }

    /**
     * A null profile throws here instead of being written as a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: UserProfile?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name call is followed by exactly one value, which keeps the writer's name/value
        // pairing valid.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("firstName")
        nullableStringAdapter.toJson(writer, value_.firstName)
        writer.name("lastName")
        nullableStringAdapter.toJson(writer, value_.lastName)
        writer.name("login")
        nullableStringAdapter.toJson(writer, value_.login)
        writer.name("permission")
        nullableStringAdapter.toJson(writer, value_.permission)
        writer.name("securityProfile")
        nullableInstanceNameAdapter.toJson(writer, value_.securityProfile)
        writer.name("position")
        nullableStringAdapter.toJson(writer, value_.position)
        writer.name("clientId")
        nullableStringAdapter.toJson(writer, value_.clientId)
        writer.name("clientName")
        nullableStringAdapter.toJson(writer, value_.clientName)
        writer.name("clientIds")
        nullableListOfStringAdapter.toJson(writer, value_.clientIds)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.endObject()
    }
}
