/*
 * Shows the full details of one DaltevelTask as a vertical stack spaced 10.dp apart: a type badge,
 * a title, then an optional state chip, an optional description and an optional row of dates. The
 * class implements the composable function type, so an instance can be passed anywhere composable
 * content is expected. Calling invoke renders UI from the task it captured when constructed. Each
 * optional section is skipped entirely when its data is absent.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.ui.components.TaskTypeBadge
import pro.daltevel.mps.util.formatTaskDate

internal class TaskDetailSheetContent(
    private val task: DaltevelTask,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    TaskTypeBadge(task.daltevelTaskType)
                    // A null header falls back to a fixed placeholder title, so the title slot is
                    // always present.
                    Text(
                        task.header ?: "Без названия",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )

                    // The chip appears only when displayStateName is non-null. Its background is
                    // stateColor at 10% alpha, so it tints rather than fills.
                    task.displayStateName?.let { stateName ->
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = task.stateColor.copy(alpha = 0.1f),
                        ) {
                            // Passes the already-unwrapped non-null state name along with the
                            // task.
                            taskDetailStateContent(task, stateName)
                        }
                    }

                    // takeIf turns an empty string into null, so an empty description adds no Text
                    // and no extra 10.dp gap. A whitespace-only description is still shown.
                    task.description?.takeIf { it.isNotEmpty() }?.let { description ->
                        Text(
                            description,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }

                    // The outer check keeps an empty Row, and its spacing gap, out of the column
                    // when both dates are null. With only dueDate set, the row holds just the due
                    // column.
                    if (task.creationDate != null || task.dueDate != null) {
                        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            task.creationDate?.let { date ->
                                Column {
                                    // Labels use onSurfaceVariant at 60% alpha so they recede
                                    // behind the date values.
                                    Text(
                                        "СОЗДАНА",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                                    )
                                    Text(
                                        formatTaskDate(date),
                                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium),
                                    )
                                }
                            }
                            task.dueDate?.let { date ->
                                Column {
                                    Text(
                                        "СРОК",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                                    )
                                    // The due date stands out from the creation date: SemiBold
                                    // instead of Medium, and a fixed orange color that does not
                                    // follow the theme.
                                    Text(
                                        formatTaskDate(date),
                                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                                        color = Color(0xFFFF9800),
                                    )
                                }
                            }
                        }
                    }
                }

    }
}
