package pro.daltevel.mps.ui.profile

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** Whether the device can show the biometric prompt (a weak biometric is enrolled). */
internal fun biometryAvailable(context: Context): Boolean =
    BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

/**
 * Shows the system biometric prompt. Success calls [onSuccess]; any error, the negative button
 * included, calls [onCancel]. A fingerprint that is not recognised keeps the prompt open.
 * [context] must be the hosting FragmentActivity (MainActivity).
 */
internal fun requestBiometry(
    context: Context,
    onSuccess: () -> Unit,
    onCancel: () -> Unit,
    subtitle: String = "Подтвердите, чтобы включить биометрию"
) {
    val prompt = BiometricPrompt(
        context as FragmentActivity,
        ContextCompat.getMainExecutor(context),
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                onCancel()
            }
        }
    )
    val info = BiometricPrompt.PromptInfo.Builder()
        .setTitle("Вход по биометрии")
        .setSubtitle(subtitle)
        .setNegativeButtonText("Отмена")
        .build()
    prompt.authenticate(info)
}
