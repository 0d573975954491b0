/*
 * Collects the user, theme mode, saved accounts and current account id from the view models as
 * Compose state, and keeps the dialog flags and account-switch state locally. The list items
 * receive those state holders and write back into them. Each dialog is drawn after the LazyColumn
 * while its flag is true, so it overlays the list. ProfileHeader draws the user card and skips the
 * rows for absent fields.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import pro.daltevel.mps.data.model.UserProfile
import pro.daltevel.mps.ui.components.InfoRow
import pro.daltevel.mps.ui.navigation.AuthViewModel
import pro.daltevel.mps.ui.theme.ThemeViewModel
import pro.daltevel.mps.ui.theme.brandRed

/**
 * The "Профиль" tab: header, theme, security, saved accounts and logout. The three flags open
 * the change-PIN, add-account and logout dialogs; each dialog closes by clearing its flag.
 */
@Composable
fun ProfileScreen(authVM: AuthViewModel) {
    // hiltViewModel returns the ThemeViewModel of the nearest ViewModelStoreOwner, so it survives
    // recomposition and is shared with other screens under the same owner.
    val themeVM: ThemeViewModel = hiltViewModel()
    val themeMode = themeVM.themeMode.collectAsState()
    val user = authVM.currentUser.collectAsState()
    val savedAccounts = authVM.savedAccounts.collectAsState()
    val currentAccountId = authVM.currentAccountId.collectAsState()
    val context = LocalContext.current
    // This is computed once while the screen stays in composition, so biometric availability that
    // changes while the tab is shown is not seen.
    val biometryAvailable = remember { biometryAvailable(context) }
    // This is a local copy of the repository flag, taken once, and it is what SecuritySectionItem
    // gets to read and change.
    val biometryEnabled = remember { mutableStateOf(authVM.authRepository.biometryEnabled) }
    val showChangePIN = remember { mutableStateOf(false) }
    val showLogoutConfirm = remember { mutableStateOf(false) }
    val showAddAccount = remember { mutableStateOf(false) }
    // null means no switch is in progress, and it is passed with the scope to AccountsItemContent.
    val switchingAccountId = remember { mutableStateOf<String?>(null) }
    // An empty string means no error; any other text is shown in red under the accounts list.
    val switchError = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // With no user, no header item is added, and the list starts with the theme section.
        user.value?.let { profile -> item { ProfileHeader(profile) } }
        item { ThemeSectionItem(themeMode, themeVM)(this) }
        item { SecuritySectionItem(biometryAvailable, biometryEnabled, context, authVM, showChangePIN)(this) }
        item {
            Column {
                SectionTitle("Аккаунты")
                AccountsItemContent(savedAccounts, currentAccountId, switchingAccountId, scope, switchError, authVM, showAddAccount)
                if (switchError.value.isNotEmpty()) {
                    Text(switchError.value, modifier = Modifier.padding(start = 16.dp, top = 8.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item {
            OutlinedButton(
                onClick = ShowLogoutConfirmAction(showLogoutConfirm),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = brandRed)
            ) { Text("Выйти") }
        }
    }

    // Each dialog closes by clearing its own flag, whether through the helper or by direct
    // assignment.
    if (showChangePIN.value) ChangePinDialog(authVM, onDismiss = { setShowChangePinState(showChangePIN, false) })
    if (showAddAccount.value) AddAccountDialog(authVM, onDismiss = { showAddAccount.value = false })
    if (showLogoutConfirm.value) {
        // The confirm button clears the flag before calling authVM.logout, so the dialog is hidden
        // on the next recomposition whatever logout then does.
        AlertDialog(
            onDismissRequest = { setShowLogoutConfirm(showLogoutConfirm, false) },
            title = { Text("Выход из аккаунта") },
            text = { Text("Аккаунт, PIN-код и настройка биометрии будут удалены с этого устройства.") },
            confirmButton = {
                TextButton(onClick = { setShowLogoutConfirm(showLogoutConfirm, false); authVM.logout() }) { Text("Да, выйти", color = brandRed) }
            },
            dismissButton = { TextButton(onClick = { setShowLogoutConfirm(showLogoutConfirm, false) }) { Text("Отмена") } }
        )
    }
}

/** Header card: avatar, name, role badge, position, then email, phone and client rows. */
@Composable
private fun ProfileHeader(user: UserProfile) {
    val role = user.role
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant, shadowElevation = 1.dp) {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The avatar here is always brandRed, while AccountRow uses that colour only for the
            // current account.
            Box(modifier = Modifier.size(72.dp).clip(CircleShape).background(brandRed), contentAlignment = Alignment.Center) {
                Text(initialsOf(user.fullName), color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(12.dp))
            Text(user.fullName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // UNKNOWN has an empty display name, so it gets no badge.
            if (role.displayName.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Surface(shape = RoundedCornerShape(8.dp), color = role.badgeColor.copy(alpha = 0.15f)) {
                    Text(role.displayName, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = role.badgeColor, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Medium)
                }
            }
            // Position, email, phone and client are drawn only when they are non-null; an empty
            // string still draws its row or line.
            user.position?.let {
                Spacer(Modifier.height(6.dp))
                Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(8.dp))
            Column(modifier = Modifier.fillMaxWidth()) {
                user.email?.let { InfoRow(Icons.Default.Email, "Email", it) }
                user.phone?.let { InfoRow(Icons.Default.Phone, "Телефон", it) }
                user.clientName?.let { InfoRow(Icons.Default.Business, "Клиент", it) }
            }
        }
    }
}
