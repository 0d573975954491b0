/*
 * Maps a group reference to its display name as a reusable function object.
 */
package pro.daltevel.mps.ui.tasks

import pro.daltevel.mps.data.model.GroupRef

internal object GroupNameTransform : (GroupRef) -> CharSequence {
    override fun invoke(group: GroupRef): CharSequence = group.displayName
}
