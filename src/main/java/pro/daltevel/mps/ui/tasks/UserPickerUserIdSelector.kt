package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.TransitionUser

/**
 * Maps a user to its id.
 */
internal object UserPickerUserIdSelector : (TransitionUser) -> String {
    override fun invoke(user: TransitionUser): String = user.id
}
