package pro.daltevel.mps.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pro.daltevel.mps.ui.navigation.AuthViewModel
import pro.daltevel.mps.ui.profile.biometryAvailable
import pro.daltevel.mps.ui.profile.requestBiometry
import pro.daltevel.mps.ui.theme.brandRed

/**
 * Предлагает вход по биометрии после создания PIN-кода. Биометрия включается только после
 * успешной проверки в системном диалоге; пропуск, отмена или ошибка оставляют её выключенной.
 */
@Composable
fun BiometrySetupScreen(authVM: AuthViewModel) {
    val context = LocalContext.current
    val canUseBiometry = remember { biometryAvailable(context) }

    fun enable() = requestBiometry(
        context,
        onSuccess = {
            authVM.authRepository.biometryEnabled = true
            authVM.finishBiometrySetup()
        },
        onCancel = { authVM.finishBiometrySetup() },
        subtitle = "Подтвердите отпечаток пальца",
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .padding(horizontal = 40.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.Fingerprint,
            contentDescription = null,
            modifier = Modifier.size(72.dp),
            tint = brandRed,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = "Вход по биометрии",
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineLarge.copy(fontSize = 26.sp),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (canUseBiometry) "Разблокируйте приложение отпечатком пальца вместо PIN-кода"
            else "Биометрия недоступна на этом устройстве",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(32.dp))
        if (canUseBiometry) {
            Button(
                onClick = { enable() },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brandRed, contentColor = Color.White),
            ) {
                Text("Включить")
            }
            Spacer(Modifier.height(8.dp))
        }
        TextButton(onClick = { authVM.finishBiometrySetup() }) {
            Text("Пропустить", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
