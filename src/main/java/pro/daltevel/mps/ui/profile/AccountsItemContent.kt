/*
 * Draws a rounded card inside a lazy list item that shows one row per saved account, followed by a
 * row for adding an account. Every input is a state holder owned by the caller, so reading them
 * here recomposes the card, and writing to switchingAccountId, switchError or showAddAccount lets
 * the caller see the change. Account switching runs in the caller's coroutine scope through
 * authVM, while removal calls authVM directly.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.SavedAccount
import pro.daltevel.mps.ui.navigation.AuthViewModel
import pro.daltevel.mps.ui.theme.brandRed

@Composable
fun LazyItemScope.AccountsItemContent(savedAccounts: State<List<SavedAccount>>, currentAccountId: State<String?>, switchingAccountId: MutableState<String?>, scope: CoroutineScope, switchError: MutableState<String>, authVM: AuthViewModel, showAddAccount: MutableState<Boolean>,) {
    // The Surface uses surfaceVariant with a slight shadow so the whole account group reads as one
    // block.
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant, shadowElevation = 1.dp) {
        Column {
                    // forEachIndexed provides the index that the divider check below needs.
                    savedAccounts.value.forEachIndexed { idx, account ->
                        AccountRow(
                            account = account,
                            isCurrent = account.id == currentAccountId.value,
                            isSwitching = switchingAccountId.value == account.id,
                            canSwitch = switchingAccountId.value == null,
                            onSwitch = { if (account.id != currentAccountId.value) scope.launch { switchingAccountId.value = account.id; switchError.value = ""; val err = authVM.switchAccount(account.id); switchingAccountId.value = null; if (!err.isNullOrEmpty()) switchError.value = err } },
                            onRemove = { authVM.removeSavedAccount(account.id) },
                        )
                        // Inset dividers go only between rows, so with three accounts only indices
                        // 0 and 1 get one.
                        if (idx < savedAccounts.value.lastIndex) Divider(modifier = Modifier.padding(start = 68.dp), color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
                    }
                    // This full-width divider is skipped when there are no accounts, so the add
                    // row then stands alone.
                    if (savedAccounts.value.isNotEmpty()) Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
                    // Because clickable comes before padding, the padded area also responds to
                    // taps. The tap only sets the flag, and the caller acts on it.
                    Row(modifier = Modifier.fillMaxWidth().clickable { showAddAccount.value = true }.padding(horizontal = 16.dp, vertical = 14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.PersonAdd, null, Modifier.size(22.dp), tint = brandRed); Spacer(Modifier.width(12.dp)); Text("Добавить аккаунт", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium), color = brandRed)
                    }
        }
    }
}
