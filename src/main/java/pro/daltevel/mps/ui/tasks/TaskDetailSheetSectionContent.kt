/*
 * Renders the actions section: a bold title, a spinner while the loading flag is true, then one
 * TransitionButtonRow per transition button in comparator order. The four constructor values are
 * shared MutableStates, so reading them here makes the section recompose when any of them changes.
 * Each click goes to a TaskDetailSheetTransitionClick that receives the activeTransition state,
 * and every row is disabled while an action is loading.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.TransitionButton

/**
 * Builds the "Действия" section content for [TaskDetailSheetItem].
 *
 * Renders a loading spinner while transitions load, then one
 * row per action button, sorted by [TaskDetailSheetButtonComparator],
 * each click going through a [TaskDetailSheetTransitionClick].
 */
class TaskDetailSheetSectionContent(
    private val loadingState: MutableState<Boolean>,
    private val buttonsState:
        MutableState<List<TransitionButton>>,
    private val actionLoadingState: MutableState<Boolean>,
    private val activeTransition:
        MutableState<TransitionButton?>
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement =
                Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Действия",
                style = MaterialTheme.typography
                    .titleSmall,
                fontWeight = FontWeight.Bold
            )
            // The spinner appears above the button rows, not in place of them; the rows below
            // still render while loading, even if the list is empty.
            if (loadingState.value) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(
                            24.dp
                        )
                    )
                }
            }
            // sortedWith returns a new list on each recomposition; the list held in buttonsState
            // keeps its order.
            val buttons = buttonsState.value.sortedWith(
                TaskDetailSheetButtonComparator()
            )
            buttons.forEach { btn ->
                val loading = actionLoadingState.value
                // Keyed on btn, so a row gets a new click handler once its button is no longer
                // equal to the remembered one. activeTransition is the same state reference each
                // time, so it needs no key.
                val onClick = remember(btn) {
                    TaskDetailSheetTransitionClick(
                        btn,
                        activeTransition
                    )
                }
                TransitionButtonRow(
                    button = btn,
                    enabled = !loading,
                    onClick = onClick
                )
            }
        }
    }
}
