package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.Office

/**
 * Unlike the name, the address stays nullable, so a missing address remains null.
 */
internal object OfficeAddress : Function1<Office, String?> {
  override operator fun invoke(it: Office): String? = it.actualAddress
}
