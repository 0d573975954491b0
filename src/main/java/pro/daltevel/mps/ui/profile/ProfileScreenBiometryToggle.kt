/*
 * Handles the biometry switch. Turning it on passes confirm and cancel callbacks that share one
 * toggle state to requestBiometry; turning it off saves the setting and clears the state at once.
 */
package pro.daltevel.mps.ui.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import pro.daltevel.mps.ui.navigation.AuthViewModel

/** Toggle handler for the biometry setting. */
internal class ProfileScreenBiometryToggle(
    private val context: Context,
    private val authVM: AuthViewModel,
    private val biometryEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
        override fun invoke(enabled: Boolean) {
            if (enabled) {
                // Nothing is written to the repository here; only the confirm callback sets the
                // flag to true.
                requestBiometry(
                    context,
                    ProfileScreenBiometryConfirm(authVM, biometryEnabled),
                    ProfileScreenBiometryCancel(biometryEnabled)
                )
            } else {
                // Turning biometry off needs no prompt.
                authVM.authRepository.biometryEnabled = false
                setBiometryEnabledState(biometryEnabled, false)
            }
        }
}
