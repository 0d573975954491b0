/*
 * Converts UserEntityExtra to and from a JSON object with Moshi. fromJson matches each key against
 * a fixed option list, hands the value to a per-type adapter, and clears a bit in a mask for every
 * property it sees. If all six bits were cleared it calls the constructor directly. Otherwise it
 * calls a reflective constructor that takes the mask, so that omitted properties keep their
 * declared defaults. toJson always writes all six keys in the same order. The reflective
 * constructor is looked up once and then kept in a volatile field shared by later calls.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserEntityExtraJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserEntityExtra>() {
    /**
     * The position of each name here is the index that selectName returns, so this order must
     * match the branches in fromJson: login is 0 and clients is 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("login", "position", "email",
        "phone", "securityProfile", "clients")

    /**
     * One adapter serves login, position, email and phone, although it is requested under the name
     * login.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "login")

    private val nullableSecurityProfileRefAdapter:
            JsonAdapter<UserEntityExtra.SecurityProfileRef?> =
        moshi.adapter(UserEntityExtra.SecurityProfileRef::class.java, emptySet(),
            "securityProfile")

    private val nullableListOfClientRefAdapter:
            JsonAdapter<List<UserEntityExtra.ClientRef>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            UserEntityExtra.ClientRef::class.java), emptySet(), "clients")

    /**
     * Volatile so that a constructor found on one thread is seen by others; two threads may both
     * look it up, and either result behaves the same.
     */
    @Volatile
    private var constructorRef: Constructor<UserEntityExtra>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("UserEntityExtra").append(')')
    }

    override fun fromJson(reader: JsonReader): UserEntityExtra {
        var login: String? = null
        var position: String? = null
        var email: String? = null
        var phone: String? = null
        var securityProfile: UserEntityExtra.SecurityProfileRef? = null
        var clients: List<UserEntityExtra.ClientRef>? = null
        // Starts with every bit set, and each property read clears its own bit. Bits still set
        // after the loop mark the properties that must take their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed with their values, so extra server fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key present with a JSON null still clears its bit, so an explicit null
                    // counts as read.
                    login = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0001.inv()
                }
                1 -> {
                    position = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0002.inv()
                }
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0004.inv()
                }
                3 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0008.inv()
                }
                4 -> {
                    securityProfile = nullableSecurityProfileRefAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0010.inv()
                }
                5 -> {
                    clients = nullableListOfClientRefAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0020.inv()
                }
            }
        }
        reader.endObject()
        // All properties were read, so no defaults are needed.
        if (mask0 == 0x0000_003F.inv()) {
            return UserEntityExtra(
                login = login,
                position = position,
                email = email,
                phone = phone,
                securityProfile = securityProfile,
                clients = clients,
            )
        } else {
            // For example, JSON with only login and email leaves mask0 as -1 with bits 0x1 and 0x4
            // cleared, which is not equal to 0x3F inverted. This path then runs, and position,
            // phone, securityProfile and clients get their defaults. The parameter types must list
            // the six properties in declaration order, followed by the int mask and the marker.
            val localConstructor: Constructor<UserEntityExtra> = this.constructorRef ?:
            UserEntityExtra::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                UserEntityExtra.SecurityProfileRef::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter, and mask0 tells the constructor which
            // arguments to replace with defaults.
            return localConstructor.newInstance(
                login,
                position,
                email,
                phone,
                securityProfile,
                clients,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserEntityExtra?) {
        if (value_ == null) {
            // This adapter handles only non-null values, so null must be handled by a nullSafe
            // wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written for every value, even when the property is null; the nested
        // adapters pass the null on to the writer.
        writer.name("login")
        this.nullableStringAdapter.toJson(writer, value_.login)
        writer.name("position")
        this.nullableStringAdapter.toJson(writer, value_.position)
        writer.name("email")
        this.nullableStringAdapter.toJson(writer, value_.email)
        writer.name("phone")
        this.nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("securityProfile")
        this.nullableSecurityProfileRefAdapter.toJson(writer, value_.securityProfile)
        writer.name("clients")
        this.nullableListOfClientRefAdapter.toJson(writer, value_.clients)
        writer.endObject()
    }
}
