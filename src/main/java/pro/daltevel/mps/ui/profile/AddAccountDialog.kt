/*
 * Holds the three fields, a loading flag and an error in local state, and submits them through
 * authVM.addAccount in a coroutine from the composition scope. While loading, the outside-tap
 * dismiss, the cancel button and the confirm button are all disabled. A second request cannot
 * start from the dialog, and the dialog cannot be closed from its own controls mid-request.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import pro.daltevel.mps.ui.navigation.AuthViewModel

/**
 * Form for authVM.addAccount: server (starts with the current server), username, password. It
 * closes on success; a failure shows its message and keeps the form open.
 */
@Composable
internal fun AddAccountDialog(authVM: AuthViewModel, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // baseUrl is read once, when the dialog first composes; later changes to it do not reach the
    // field.
    var serverURL by remember { mutableStateOf(authVM.authRepository.baseUrl) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        title = { Text("Новый аккаунт") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = serverURL, onValueChange = { serverURL = it }, label = { Text("Сервер") }, singleLine = true)
                OutlinedTextField(value = username, onValueChange = { username = it }, label = { Text("Логин") }, singleLine = true)
                OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text("Пароль") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isLoading && serverURL.isNotBlank() && username.isNotBlank() && password.isNotEmpty(),
                onClick = {
                    scope.launch {
                        // This is set before the suspend call, so the confirm button turns into a
                        // spinner and goes disabled during the request.
                        isLoading = true
                        error = null
                        try {
                            // Server and username are trimmed, but the password goes as typed. The
                            // enable check uses isNotEmpty for the password, so a password made
                            // only of spaces is accepted.
                            authVM.addAccount(username.trim(), password, serverURL.trim())
                            // onDismiss runs only when addAccount returns normally; an exception
                            // skips straight to the catch.
                            onDismiss()
                        } catch (e: Exception) {
                            // A message such as "timeout" yields "Не удалось добавить аккаунт:
                            // timeout". A null message leaves only the prefix, with no colon.
                            error = "Не удалось добавить аккаунт" + (e.message?.let { ": $it" } ?: "")
                        }
                        // This runs after both success and a caught failure, and re-enables the
                        // form for another try.
                        isLoading = false
                    }
                }
            ) {
                // The spinner replaces the label in the same button, so the dialog's width stays
                // close to the same while loading.
                if (isLoading) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Добавить")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isLoading) { Text("Отмена") } }
    )
}
