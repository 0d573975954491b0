/*
 * Reads an office's actual address, passing a null address through unchanged.
 */
package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.Office

internal object OfficeAddress : (Office) -> String? {
  override operator fun invoke(office: Office): String? = office.actualAddress
}
