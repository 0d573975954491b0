/*
 * Stand-in for CameraX's camera initialisation (part of the camera stand-in, see
 * ShadowProcessCameraProvider): a Robolectric shadow of ProcessCameraProvider.Companion whose
 * getInstance(context) hands out the process-wide provider at once, without initialising CameraX
 * (which looks for a real Camera2 device and never finds one under Robolectric).
 * Enabled by src/test/resources/robolectric.properties (shadows=, instrumentedPackages=androidx.camera.lifecycle).
 */
package stubs.camera;

import android.content.Context;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.google.common.util.concurrent.ListenableFuture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ProcessCameraProvider.Companion.class, isInAndroidSdk = false)
public class ShadowProcessCameraProviderCompanion {
    @Implementation
    protected ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(ReflectionHelpers.getStaticField(ProcessCameraProvider.class, "sAppInstance"));
    }
}
