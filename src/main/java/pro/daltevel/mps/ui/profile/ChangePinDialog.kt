/*
 * Runs a three-step PIN change on one phase state, with a single pin field reused for both the
 * current and the new PIN. The confirm button changes with the phase. The current-PIN step clears
 * pin after every check, so each attempt and the new-PIN step start empty. verifyPIN and savePIN
 * on authRepository are called straight from the click handlers.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.ui.navigation.AuthViewModel

/**
 * PIN change: CURRENT (checked with verifyPIN; a wrong PIN is refused and cleared) → NEW (saved
 * with savePIN) → SUCCESS. PINs are 4 digits, as on the PIN screen.
 */
@Composable
internal fun ChangePinDialog(authVM: AuthViewModel, onDismiss: () -> Unit) {
    var phase by remember { mutableStateOf(ChangePINPhase.CURRENT) }
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    // An outside tap closes the dialog in any phase; closing during NEW keeps the old PIN, because
    // savePIN has not run yet.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Смена PIN-кода") },
        text = {
            if (phase == ChangePINPhase.SUCCESS) {
                Text("PIN-код изменён")
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = pin,
                        onValueChange = { v -> if (v.length <= 4 && v.all { it.isDigit() }) { pin = v; error = null } },
                        label = { Text(if (phase == ChangePINPhase.CURRENT) "Текущий PIN-код" else "Новый PIN-код") },
                        singleLine = true,
                        isError = error != null,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                    )
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                }
            }
        },
        confirmButton = {
            when (phase) {
                // After a wrong PIN, the phase stays CURRENT and pin is reset by direct
                // assignment, not through onValueChange. So the error stays on screen until the
                // user types again. After a correct PIN, the field is emptied for the new PIN.
                ChangePINPhase.CURRENT -> TextButton(enabled = pin.length == 4, onClick = {
                    if (authVM.authRepository.verifyPIN(pin)) phase = ChangePINPhase.NEW else error = "Неверный PIN-код"
                    pin = ""
                }) { Text("Далее") }
                // The new PIN is saved as soon as it has 4 digits, and the phase moves to SUCCESS,
                // which swaps the field for the confirmation text.
                ChangePINPhase.NEW -> TextButton(enabled = pin.length == 4, onClick = {
                    authVM.authRepository.savePIN(pin)
                    phase = ChangePINPhase.SUCCESS
                }) { Text("Сохранить") }
                // In SUCCESS this is the only button, because the dismiss button is hidden in that
                // phase.
                ChangePINPhase.SUCCESS -> TextButton(onClick = onDismiss) { Text("Готово") }
            }
        },
        dismissButton = {
            if (phase != ChangePINPhase.SUCCESS) TextButton(onClick = onDismiss) { Text("Отмена") }
        }
    )
}
