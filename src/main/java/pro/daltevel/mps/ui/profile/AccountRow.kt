package pro.daltevel.mps.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.net.URL
import pro.daltevel.mps.data.model.SavedAccount
import pro.daltevel.mps.ui.theme.brandNavy
import pro.daltevel.mps.ui.theme.brandRed

/** Up to two initials of a full name, e.g. "Иван Петров" gives "ИП". */
internal fun initialsOf(name: String): String =
    name.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }

/**
 * One saved account: avatar (16.dp padding + 40.dp + 12.dp, matching the 68.dp divider inset),
 * name, username@host, then a spinner while switching, a check mark for the current account, or
 * the remove action. The current account has no remove action: removing it would drop its
 * refresh token while the user stays signed in with it.
 */
@Composable
internal fun AccountRow(account: SavedAccount, isCurrent: Boolean, isSwitching: Boolean, canSwitch: Boolean, onSwitch: () -> Unit, onRemove: () -> Unit) {
    val host = try { URL(account.serverURL).host } catch (_: Exception) { account.serverURL }
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = canSwitch, onClick = onSwitch).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(40.dp).clip(CircleShape).background(if (isCurrent) brandRed else brandNavy),
            contentAlignment = Alignment.Center
        ) {
            Text(initialsOf(account.fullName), color = Color.White, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(account.fullName, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            Text("${account.username}@$host", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        when {
            isSwitching -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = brandRed)
            isCurrent -> Icon(Icons.Default.CheckCircle, contentDescription = "Текущий аккаунт", modifier = Modifier.size(22.dp), tint = brandRed)
            else -> IconButton(onClick = onRemove, enabled = canSwitch) {
                Icon(Icons.Default.Delete, contentDescription = "Удалить аккаунт", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
