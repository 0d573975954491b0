/*
 * Converts a TaskLogItem to and from JSON, where only id must be present and non-null. fromJson
 * records in a bitmask which optional keys appeared. When all of them appeared, it calls the
 * constructor directly. Otherwise it calls the Kotlin default-arguments constructor, found by
 * reflection and cached, so that absent keys take their declared defaults. toJson writes the
 * fields in declaration order.
 */
package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskLogItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TaskLogItem>() {
    /**
     * The index that selectName returns follows this order, and it picks both the when branch and
     * the mask bit to clear.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "user", "type",
        "comment", "date", "fileDescriptor")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableUserRefAdapter: JsonAdapter<UserRef?> =
        moshi.adapter(UserRef::class.java, emptySet(), "user")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val nullableFileDescriptorAdapter: JsonAdapter<FileDescriptor?> =
        moshi.adapter(FileDescriptor::class.java, emptySet(), "fileDescriptor")

    /**
     * Filled on first use by fromJson; Volatile makes the stored constructor visible to other
     * threads.
     */
    @Volatile
    private var constructorRef: Constructor<TaskLogItem>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("TaskLogItem").append(')') }

    override fun fromJson(reader: JsonReader): TaskLogItem {
        var id: String? = null
        var user: UserRef? = null
        var type: String? = null
        var comment: String? = null
        var date: String? = null
        var fileDescriptor: FileDescriptor? = null
        // Each set bit marks a parameter that still takes its default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    user = nullableUserRefAdapter.fromJson(reader)
                    // Bit 1 belongs to user, and bits 2 to 5 belong to type, comment, date and
                    // fileDescriptor, matching the parameter positions. A key that is present
                    // clears its bit even when its value is JSON null.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    comment = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    fileDescriptor = nullableFileDescriptorAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The value 0xffffffc1 is the mask with bits 1 to 5 cleared, meaning every optional key
        // was read; bit 0, for id, is never cleared. For example, if only user and date are
        // present, the mask is 0xffffffed, so the reflective path below is taken.
        if (mask0 == 0xffffffc1.toInt()) {
            return TaskLogItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                user = user,
                type = type,
                comment = comment,
                date = date,
                fileDescriptor = fileDescriptor
            )
        }
        // The lookup uses the six parameter types plus an Int mask and the default-constructor
        // marker. Two concurrent first calls may both look it up, and the last store wins.
        val localConstructor: Constructor<TaskLogItem> = this.constructorRef ?:
        TaskLogItem::class.java.getDeclaredConstructor(String::class.java,
            UserRef::class.java, String::class.java, String::class.java, String::class.java,
            FileDescriptor::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        // Each bit still set in the mask tells the constructor to use that parameter's default,
        // and the trailing null fills the marker slot.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            user,
            type,
            comment,
            date,
            fileDescriptor,
            mask0,
            null
        )
    }

    /**
     * A null item throws. Null optional fields go through the nullable adapters, and the writer
     * keeps or drops them according to its serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: TaskLogItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("user")
        nullableUserRefAdapter.toJson(writer, value_.user)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("comment")
        nullableStringAdapter.toJson(writer, value_.comment)
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.name("fileDescriptor")
        nullableFileDescriptorAdapter.toJson(writer, value_.fileDescriptor)
        writer.endObject()
    }
}
