package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.Client

/**
 * Returns the client id unchanged.
 */
internal object ClientId : Function1<Client, String> {
  override operator fun invoke(it: Client): String = it.id
}
