/*
 * Stand-in for the fingerprint sensor behind the system biometric prompt, which Robolectric lacks.
 *
 * Extends Robolectric's shadow of android.hardware.biometrics.BiometricPrompt (the system prompt that
 * androidx.biometric shows) so that every prompt is answered at once as the setting says:
 * System property "mps.standin.biometric" = "accept" (the default: a recognised finger) or "cancel"
 * (the user cancels). The app's own BiometricPrompt code runs unchanged. Enabled for the Robolectric
 * runs (tests and the start command) in src/test/resources/robolectric.properties.
 */
package stubs.biometric;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;

@Implements(value = BiometricPrompt.class, minSdk = 28)
public class BiometricPromptStandIn extends ShadowBiometricPrompt {
    @Override
    @Implementation
    protected void authenticate(CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        super.authenticate(cancel, executor, callback);
        answer();
    }

    @Override
    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                BiometricPrompt.AuthenticationCallback callback) {
        super.authenticate(crypto, cancel, executor, callback);
        answer();
    }

    private static void answer() {
        if ("cancel".equals(System.getProperty("mps.standin.biometric", "accept"))) {
            authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Отменено");
        } else {
            authenticateCurrentSessionSuccessfully();
        }
    }
}
