/*
 * Clears a transition error by passing null to its setter.
 */
package pro.daltevel.mps.ui.tasks

internal class TransitionClearErrorAction(
    private val error: (String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        error(null)
    }
}
