/*
 * Maps an office to its display name, using an empty string when officeName is null.
 */
package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.Office

internal object OfficeName : (Office) -> String {
  override operator fun invoke(office: Office): String = office.officeName ?: ""
}
