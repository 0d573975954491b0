/*
 * Renders the profile's security section: an optional biometry switch row followed by a tappable
 * "change PIN" row. Both rows read and pass along MutableState holders owned by the caller. The
 * switch shows biometryEnabled and hands each new value to ProfileScreenBiometryToggle. A tap on
 * the PIN row passes showChangePIN to ProfileScreenChangePinOpen.
 */
package pro.daltevel.mps.ui.profile

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.ui.navigation.AuthViewModel
import pro.daltevel.mps.ui.theme.brandNavy
import pro.daltevel.mps.ui.theme.brandRed

/**
 * Группа строк «Биометрия» + «Изменить PIN-код».
 */
@Composable
fun ProfileSecurityRows(
    biometryAvailable: Boolean,
    biometryEnabled: MutableState<Boolean>,
    context: Context,
    authVM: AuthViewModel,
    showChangePIN: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // When biometryAvailable is false, neither the biometry row nor its divider is composed,
        // so the PIN row stands alone.
        if (biometryAvailable) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon has no content description because the text label beside it names the
                // row.
                Icon(imageVector = Icons.Default.Fingerprint, contentDescription = null, modifier = Modifier.size(22.dp), tint = brandNavy)
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the label all leftover width, which pushes the Switch to the
                // row's right edge.
                Text(text = "Биометрия", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // The switch is controlled, so its position moves only when biometryEnabled.value
                // changes. Each change builds a handler from ProfileScreenBiometryToggle and calls
                // it at once with newValue.
                Switch(
                    checked = biometryEnabled.value,
                    onCheckedChange = { newValue ->
                        ProfileScreenBiometryToggle(context, authVM, biometryEnabled)(newValue)
                    },
                    colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = brandRed)
                )
            }
            // The 50.dp start inset is 16 padding + 22 icon + 12 spacer, which lines the divider
            // up with the label text.
            Divider(modifier = Modifier.padding(start = 50.dp), color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
        }
        // clickable comes before padding in the chain, so the padded area is also part of the tap
        // target.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { ProfileScreenChangePinOpen(showChangePIN)() }.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(imageVector = Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(22.dp), tint = brandNavy)
            Spacer(Modifier.width(12.dp))
            Text(text = "Изменить PIN-код", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
