/*
 * Maps a client to its display name, giving an empty string when clientName is null.
 */
package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.Client

internal object ClientName : (Client) -> String {
  override operator fun invoke(client: Client): String = client.clientName ?: ""
}
