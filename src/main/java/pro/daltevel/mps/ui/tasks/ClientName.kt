package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.Client

/**
 * A missing client name becomes an empty string, so the result is never null.
 */
internal object ClientName : Function1<Client, String> {
  override operator fun invoke(it: Client): String = it.clientName ?: ""
}
