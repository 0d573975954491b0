package pro.daltevel.mps.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.IOException
import kotlinx.coroutines.launch
import pro.daltevel.mps.ui.navigation.AuthViewModel
import pro.daltevel.mps.ui.theme.brandRed
import retrofit2.HttpException

/**
 * Вход: адрес сервера, логин и пароль; сохранённые серверы и аккаунты; офлайн-режим без сети.
 * Ошибка входа хранится в [pro.daltevel.mps.data.repository.AuthRepository.errorMessage].
 */
@Composable
fun LoginScreen(authVM: AuthViewModel) {
    val repo = authVM.authRepository
    val scope = rememberCoroutineScope()
    val isConnected by authVM.isConnected.collectAsState()
    val savedAccounts by authVM.savedAccounts.collectAsState()
    val error by repo.errorMessage.collectAsState()

    var serverUrl by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var servers by remember { mutableStateOf(repo.getSavedServers()) }
    var isLoading by remember { mutableStateOf(false) }
    // The offline entry needs a profile cached by an earlier sign-in.
    val hasCachedProfile = remember { repo.loadUserProfile() != null }

    // A successful call changes the auth state, and MPSApp then leaves this screen.
    fun runAuth(block: suspend () -> Unit) {
        scope.launch {
            isLoading = true
            repo.setError(null)
            try {
                block()
            } catch (e: Exception) {
                repo.setError(loginErrorText(e))
            }
            isLoading = false
        }
    }

    // Every request takes its base from authRepository.baseUrl, so it is stored before login.
    fun signIn() = runAuth {
        val url = serverUrl.trim()
        repo.baseUrl = url
        authVM.login(username.trim(), password)
        repo.saveServer(url)
    }

    val fieldColors = OutlinedTextFieldDefaults.colors(focusedBorderColor = brandRed, focusedLabelColor = brandRed)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
    ) {
        Text(
            text = "Вход",
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineLarge.copy(fontSize = 26.sp),
        )
        Spacer(Modifier.height(24.dp))

        if (savedAccounts.isNotEmpty()) {
            Text("Сохранённые аккаунты", style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(8.dp))
            savedAccounts.forEach { account ->
                Surface(
                    onClick = { runAuth { authVM.switchToAccount(account, requirePIN = true) } },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.AccountCircle, null, Modifier.size(32.dp), tint = brandRed)
                        Spacer(Modifier.width(12.dp))
                        Column {
                            Text(account.fullName, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium))
                            Text(
                                "${account.username} · ${account.serverURL}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            Spacer(Modifier.height(16.dp))
        }

        OutlinedTextField(
            value = serverUrl,
            onValueChange = { serverUrl = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Адрес сервера") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            shape = RoundedCornerShape(12.dp),
            colors = fieldColors,
        )
        // Tapping a saved server fills the address field; the cross deletes it from the list.
        servers.forEach { server ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { serverUrl = server }.padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Dns, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(12.dp))
                Text(server, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                IconButton(onClick = { repo.deleteServer(server); servers = repo.getSavedServers() }) {
                    Icon(Icons.Default.Close, "Удалить $server", Modifier.size(18.dp))
                }
            }
        }
        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Логин") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = fieldColors,
        )
        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Пароль") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            shape = RoundedCornerShape(12.dp),
            colors = fieldColors,
        )
        Spacer(Modifier.height(16.dp))

        error?.let {
            Text(it, color = brandRed, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(12.dp))
        }

        Button(
            onClick = { signIn() },
            enabled = !isLoading && serverUrl.isNotBlank() && username.isNotBlank() && password.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = brandRed, contentColor = Color.White),
        ) {
            if (isLoading) {
                CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                Spacer(Modifier.width(12.dp))
            }
            Text("Войти")
        }

        if (!isConnected && hasCachedProfile) {
            Spacer(Modifier.height(24.dp))
            Text(
                "Нет подключения к сети",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = { repo.setError(null); authVM.enterOfflineMode() },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
            ) {
                Text("Работать офлайн")
            }
        }
    }
}

/** Wrong credentials come back as HTTP 400/401 from oauth/token; an unreachable server as an IOException. */
private fun loginErrorText(e: Exception): String = when {
    e is HttpException && (e.code() == 400 || e.code() == 401) -> "Неверный логин или пароль"
    e is HttpException -> "Ошибка сервера: ${e.code()}"
    e is IOException -> "Сервер недоступен"
    else -> e.message ?: "Ошибка входа"
}
