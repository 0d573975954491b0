/*
 * Binds one user to the select callback, so a row click reports that user.
 */
package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.TransitionUser

internal class UserPickerSelectAction(
    private val onSelect: (TransitionUser) -> Unit,
    private val user: TransitionUser,
) : () -> Unit {
    override fun invoke() {
        onSelect(user)
    }
}
