/*
 * Converts a DaltevelTask to and from a JSON object with Moshi, handing each field's value to a
 * nested adapter that the constructor gets once from the Moshi instance. Reading fills one local
 * variable per known key, skips unknown keys and records in a bit mask which optional keys
 * appeared. When every optional key appeared, it calls the data class constructor directly.
 * Otherwise it uses a constructor found by reflection that also receives the mask, so absent
 * fields take their declared defaults; that constructor is looked up on first need and then
 * cached. Writing emits all twenty-five keys in the order of the options table.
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
 * The only state that changes between calls is the cached constructor. The Moshi argument is used
 * only while the nested adapters are built.
 */
class DaltevelTaskJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DaltevelTask>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so inserting
   * or reordering a name shifts every case and mask bit below. The JSON key status sits at index 8
   * but fills the statusRaw property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "number", "header",
      "description", "completed", "creationDate", "dueDate", "dateOfCompletion", "status",
      "daltevelTaskType", "initiator", "assignedToUser", "assignedToGroup", "parentTask",
      "subTasks", "deviceAssignment", "office", "client", "isOfflineTask", "assignedToMe",
      "initiatedByMe", "willBeFinishedOffline", "stateName", "stateCode", "stateType")

  /**
   * Declared non-null and used only for id. The third argument only names the field in Moshi's
   * error if no adapter can be found.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * The boxed Integer class lets a JSON null decode to null; a primitive int could not hold null.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "number")

  /**
   * The same String type as stringAdapter, but declared nullable. It is shared by every optional
   * text field, including the three dates, which stay raw strings here.
   */
  private val optionalStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "header")

  private val booleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "completed")

  private val taskTypeAdapter: JsonAdapter<TaskType?> =
      moshi.adapter(TaskType::class.java, emptySet(), "daltevelTaskType")

  /**
   * One instance decodes both initiator and assignedToUser.
   */
  private val userRefAdapter: JsonAdapter<UserRef?> =
      moshi.adapter(UserRef::class.java, emptySet(), "initiator")

  /**
   * The parameterized type makes Moshi pick a list adapter that decodes each element as GroupRef
   * rather than as an untyped value.
   */
  private val groupRefsAdapter: JsonAdapter<List<GroupRef>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GroupRef::class.java), emptySet(),
          "assignedToGroup")

  private val taskRefAdapter: JsonAdapter<TaskRef?> =
      moshi.adapter(TaskRef::class.java, emptySet(), "parentTask")

  private val taskRefsAdapter: JsonAdapter<List<TaskRef>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TaskRef::class.java), emptySet(),
          "subTasks")

  private val deviceAssignmentAdapter: JsonAdapter<DeviceAssignment?> =
      moshi.adapter(DeviceAssignment::class.java, emptySet(), "deviceAssignment")

  private val officeAdapter: JsonAdapter<Office?> =
      moshi.adapter(Office::class.java, emptySet(), "office")

  private val clientAdapter: JsonAdapter<Client?> =
      moshi.adapter(Client::class.java, emptySet(), "client")

  @Volatile
  private var constructorRef: Constructor<DaltevelTask>? = null

  /**
   * 34 is the exact length of "GeneratedJsonAdapter(DaltevelTask)".
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DaltevelTask").append(')')
    }

  /**
   * If a key appears twice, the later value overwrites the earlier one. A null id fails at once
   * while reading, and a missing id fails only after the object is closed.
   */
  override fun fromJson(reader: JsonReader): DaltevelTask {
    var id: String? = null
    var number: Int? = null
    var header: String? = null
    var description: String? = null
    var completed: Boolean? = null
    var creationDate: String? = null
    var dueDate: String? = null
    var dateOfCompletion: String? = null
    var statusRaw: String? = null
    var daltevelTaskType: TaskType? = null
    var initiator: UserRef? = null
    var assignedToUser: UserRef? = null
    var assignedToGroup: List<GroupRef>? = null
    var parentTask: TaskRef? = null
    var subTasks: List<TaskRef>? = null
    var deviceAssignment: DeviceAssignment? = null
    var office: Office? = null
    var client: Client? = null
    var isOfflineTask: Boolean? = null
    var assignedToMe: Boolean? = null
    var initiatedByMe: Boolean? = null
    var willBeFinishedOffline: Boolean? = null
    var stateName: String? = null
    var stateCode: String? = null
    var stateType: String? = null
    // Starts with all 32 bits set, and each optional key clears bit n for its index n. For
    // example, header at index 2 applies 0xfffffffb, which clears bit 2 (value 4). Bit 0 (id) is
    // never cleared and bits 25 to 31 have no field, so once all 24 optional keys are seen the
    // mask equals 0xfe000001.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key is consumed together with its whole value, nested objects included, so
          // extra fields do not stop parsing.
          reader.skipName()
          reader.skipValue()
        }
        // id is the only key for which a JSON null is rejected; every other key accepts null.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          number = intAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit JSON null stays
          // null instead of being replaced by the property's default.
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          header = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          description = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          completed = booleanAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          creationDate = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          dueDate = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          dateOfCompletion = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          statusRaw = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          daltevelTaskType = taskTypeAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          initiator = userRefAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          assignedToUser = userRefAdapter.fromJson(reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
          assignedToGroup = groupRefsAdapter.fromJson(reader)
          mask = mask and 0xffffefff.toInt()
        }
        13 -> {
          parentTask = taskRefAdapter.fromJson(reader)
          mask = mask and 0xffffdfff.toInt()
        }
        14 -> {
          subTasks = taskRefsAdapter.fromJson(reader)
          mask = mask and 0xffffbfff.toInt()
        }
        15 -> {
          deviceAssignment = deviceAssignmentAdapter.fromJson(reader)
          mask = mask and 0xffff7fff.toInt()
        }
        16 -> {
          office = officeAdapter.fromJson(reader)
          mask = mask and 0xfffeffff.toInt()
        }
        17 -> {
          client = clientAdapter.fromJson(reader)
          mask = mask and 0xfffdffff.toInt()
        }
        18 -> {
          isOfflineTask = booleanAdapter.fromJson(reader)
          mask = mask and 0xfffbffff.toInt()
        }
        19 -> {
          assignedToMe = booleanAdapter.fromJson(reader)
          mask = mask and 0xfff7ffff.toInt()
        }
        20 -> {
          initiatedByMe = booleanAdapter.fromJson(reader)
          mask = mask and 0xffefffff.toInt()
        }
        21 -> {
          willBeFinishedOffline = booleanAdapter.fromJson(reader)
          mask = mask and 0xffdfffff.toInt()
        }
        22 -> {
          stateName = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xffbfffff.toInt()
        }
        23 -> {
          stateCode = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xff7fffff.toInt()
        }
        24 -> {
          stateType = optionalStringAdapter.fromJson(reader)
          mask = mask and 0xfeffffff.toInt()
        }
      }
    }
    reader.endObject()
    // Every optional key was present, so no default is needed and the ordinary constructor is
    // called without reflection.
    if (mask == 0xfe000001.toInt()) {
      // id can still be null here only if its key never appeared, and in that case missingProperty
      // is thrown.
      return DaltevelTask(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          number = number,
          header = header,
          description = description,
          completed = completed,
          creationDate = creationDate,
          dueDate = dueDate,
          dateOfCompletion = dateOfCompletion,
          statusRaw = statusRaw,
          daltevelTaskType = daltevelTaskType,
          initiator = initiator,
          assignedToUser = assignedToUser,
          assignedToGroup = assignedToGroup,
          parentTask = parentTask,
          subTasks = subTasks,
          deviceAssignment = deviceAssignment,
          office = office,
          client = client,
          isOfflineTask = isOfflineTask,
          assignedToMe = assignedToMe,
          initiatedByMe = initiatedByMe,
          willBeFinishedOffline = willBeFinishedOffline,
          stateName = stateName,
          stateCode = stateCode,
          stateType = stateType
      )
    }
    // Kotlin's constructor for default arguments takes the 25 declared parameters, then an int bit
    // mask (the javaPrimitiveType entry) and a DefaultConstructorMarker. The lookup runs only
    // while constructorRef is still null.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<DaltevelTask> = this.constructorRef ?:
        DaltevelTask::class.java.getDeclaredConstructor(String::class.java,
        Int::class.javaObjectType, String::class.java, String::class.java,
        Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java,
        String::class.java, TaskType::class.java, UserRef::class.java, UserRef::class.java,
        List::class.java, TaskRef::class.java, List::class.java, DeviceAssignment::class.java,
        Office::class.java, Client::class.java, Boolean::class.javaObjectType,
        Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Passes the mask so that each parameter whose bit is still set takes its declared default,
    // and null fills the marker slot. Example: an object holding only id and header leaves mask
    // 0xfffffffb, so every field except id and header gets its default. An exception thrown inside
    // the constructor reaches the caller wrapped in InvocationTargetException.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        number,
        header,
        description,
        completed,
        creationDate,
        dueDate,
        dateOfCompletion,
        statusRaw,
        daltevelTaskType,
        initiator,
        assignedToUser,
        assignedToGroup,
        parentTask,
        subTasks,
        deviceAssignment,
        office,
        client,
        isOfflineTask,
        assignedToMe,
        initiatedByMe,
        willBeFinishedOffline,
        stateName,
        stateCode,
        stateType,
        mask,
        null
    )
  }

  /**
   * A null task is rejected instead of being written as JSON null; callers that need null output
   * must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: DaltevelTask?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is handed to its nested adapter, null ones included, in the same order as the
    // options table.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("number")
    intAdapter.toJson(writer, value_.number)
    writer.name("header")
    optionalStringAdapter.toJson(writer, value_.header)
    writer.name("description")
    optionalStringAdapter.toJson(writer, value_.description)
    writer.name("completed")
    booleanAdapter.toJson(writer, value_.completed)
    writer.name("creationDate")
    optionalStringAdapter.toJson(writer, value_.creationDate)
    writer.name("dueDate")
    optionalStringAdapter.toJson(writer, value_.dueDate)
    writer.name("dateOfCompletion")
    optionalStringAdapter.toJson(writer, value_.dateOfCompletion)
    writer.name("status")
    // Written under the key status, the name at index 8 of options, so fromJson reads it back into
    // statusRaw.
    optionalStringAdapter.toJson(writer, value_.statusRaw)
    writer.name("daltevelTaskType")
    taskTypeAdapter.toJson(writer, value_.daltevelTaskType)
    writer.name("initiator")
    userRefAdapter.toJson(writer, value_.initiator)
    writer.name("assignedToUser")
    userRefAdapter.toJson(writer, value_.assignedToUser)
    writer.name("assignedToGroup")
    groupRefsAdapter.toJson(writer, value_.assignedToGroup)
    writer.name("parentTask")
    taskRefAdapter.toJson(writer, value_.parentTask)
    writer.name("subTasks")
    taskRefsAdapter.toJson(writer, value_.subTasks)
    writer.name("deviceAssignment")
    deviceAssignmentAdapter.toJson(writer, value_.deviceAssignment)
    writer.name("office")
    officeAdapter.toJson(writer, value_.office)
    writer.name("client")
    clientAdapter.toJson(writer, value_.client)
    writer.name("isOfflineTask")
    booleanAdapter.toJson(writer, value_.isOfflineTask)
    writer.name("assignedToMe")
    booleanAdapter.toJson(writer, value_.assignedToMe)
    writer.name("initiatedByMe")
    booleanAdapter.toJson(writer, value_.initiatedByMe)
    writer.name("willBeFinishedOffline")
    booleanAdapter.toJson(writer, value_.willBeFinishedOffline)
    writer.name("stateName")
    optionalStringAdapter.toJson(writer, value_.stateName)
    writer.name("stateCode")
    optionalStringAdapter.toJson(writer, value_.stateCode)
    writer.name("stateType")
    optionalStringAdapter.toJson(writer, value_.stateType)
    writer.endObject()
  }
}
