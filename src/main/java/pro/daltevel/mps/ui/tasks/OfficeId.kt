/*
 * Maps an office to its id, using an empty string when id is null.
 */
package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.Office

internal object OfficeId : (Office) -> String {
  override operator fun invoke(office: Office): String = office.id ?: ""
}
