/*
 * Shows one workflow transition of a task in a modal bottom sheet and submits it. When it opens,
 * it loads the users allowed for this transition into local state. It filters them by the search
 * text and lists them for picking, then shows the comment field, any error, and the submit button.
 * The submit action receives lambdas rather than values, so a click reads the current comment,
 * picked user and loaded list. Because `isActionLoading` belongs to the caller, a submit that is
 * running disables the caller's buttons as well as this one.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.data.model.DaltevelTask
import pro.daltevel.mps.data.model.TransitionButton
import pro.daltevel.mps.data.model.TransitionUser
import pro.daltevel.mps.ui.components.ErrorBanner

/**
 * Runs one workflow transition of the task: the users the server allows for it (searchable; with
 * none picked the first one is used), an optional comment, and the "Выполнить" button.
 * [isActionLoading] is the detail sheet's flag, so its action buttons stay disabled meanwhile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TransitionSheet(
    task: DaltevelTask,
    transition: TransitionButton,
    vm: TasksViewModel,
    isActionLoading: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    var comment by remember { mutableStateOf("") }
    var selectedUser by remember { mutableStateOf<TransitionUser?>(null) }
    var allowedUsers by remember { mutableStateOf<List<TransitionUser>>(emptyList()) }
    // Set when loading the users fails, set by the submit action through its setter, and reset by
    // the banner's dismiss; the banner item exists only while this is non-null.
    var error by remember { mutableStateOf<String?>(null) }
    var search by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Keyed on the transition, so it runs once when the sheet opens and again, cancelling the
    // earlier load, if a different transition is passed. An exception without a localized message
    // leaves `error` null, and then no banner appears.
    LaunchedEffect(transition) {
        try {
            allowedUsers = vm.fetchAllowedUsers(task.id, transition.transitionDto.id)
        } catch (e: Exception) {
            error = e.localizedMessage
        }
    }

    // Recomputed on every recomposition from the full list. A blank search keeps every user;
    // otherwise the trimmed text is matched inside `displayName`, ignoring case, so " ива "
    // matches "Иванов".
    val shownUsers = allowedUsers.filter { search.isBlank() || it.displayName.contains(search.trim(), ignoreCase = true) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // The weight lets the list take the sheet's remaining height while `fill = false` lets it
        // stay shorter when there is little content.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Text(transition.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            // The label, the search field and the list appear only after users have loaded. While
            // loading, after a failure or for an empty list, the sheet shows only the title,
            // comment, error and button.
            if (allowedUsers.isNotEmpty()) {
                item {
                    Text(
                        "Назначить пользователя",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                item {
                    OutlinedTextField(
                        value = search,
                        onValueChange = UserPickerSearchChange { search = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Поиск пользователя") },
                        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                    )
                }
                // Keys come from the same id selector that `getId` uses. `ItemContent` returns a
                // function, which is called here with this item scope and index. The default mark
                // falls on the first of `allowedUsers`, not of `shownUsers`, so a search can hide
                // the highlighted user.
                items(shownUsers.size, key = { index -> UserPickerUserIdSelector(shownUsers[index]) }) { index ->
                    ItemContent(
                        items = shownUsers,
                        // The user the submit will send: the picked one, else the first allowed.
                        selected = selectedUser ?: allowedUsers.firstOrNull(),
                        getId = { UserPickerUserIdSelector(it as TransitionUser) },
                        onSelect = { selectedUser = it as TransitionUser },
                        getName = { (it as TransitionUser).displayName },
                        getSubtitle = null,
                    )(this, index)
                }
            }
            item {
                OutlinedTextField(
                    value = comment,
                    onValueChange = { comment = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Комментарий") },
                    minLines = 2,
                    shape = RoundedCornerShape(12.dp),
                )
            }
            error?.let { message ->
                item { ErrorBanner(message = message, onDismiss = TransitionClearErrorAction { error = it }) }
            }
            item {
                // The last three arguments are getters: the lambdas read the delegated state when
                // they run, so the action sees edits made after this composition.
                Button(
                    onClick = TransitionSubmitAction(
                        scope,
                        { isActionLoading.value = it },
                        { error = it },
                        vm,
                        task,
                        transition,
                        onDone,
                        { comment },
                        { selectedUser },
                        { allowedUsers },
                    ),
                    enabled = !isActionLoading.value,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    // Reads the shared loading flag through a lambda, so the button content
                    // follows it on each recomposition.
                    TransitionButtonContent({ isActionLoading.value })(this)
                }
            }
        }
    }
}
