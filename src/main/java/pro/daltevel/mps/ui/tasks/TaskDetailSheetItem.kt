/*
 * Wraps the actions section in a SectionCard as a lazy list item, passing its four shared states
 * unchanged to TaskDetailSheetSectionContent, which does all the rendering.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import pro.daltevel.mps.data.model.TransitionButton

/**
 * Actions section of the task detail sheet.
 */
class TaskDetailSheetItem(
    private val loadingState: MutableState<Boolean>,
    private val buttonsState:
        MutableState<List<TransitionButton>>,
    private val actionLoadingState: MutableState<Boolean>,
    private val activeTransition:
        MutableState<TransitionButton?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionCard {
            // A new content object is built on each recomposition and invoked at once; it only
            // holds the state references, so the state reads happen inside it.
            TaskDetailSheetSectionContent(
                loadingState,
                buttonsState,
                actionLoadingState,
                activeTransition
            )()
        }
    }
}
