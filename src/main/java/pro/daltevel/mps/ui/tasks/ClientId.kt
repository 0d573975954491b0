package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.Client

/**
 * Returns the client id unchanged.
 */
internal object ClientId : (Client) -> String {
  override operator fun invoke(client: Client): String = client.id
}
