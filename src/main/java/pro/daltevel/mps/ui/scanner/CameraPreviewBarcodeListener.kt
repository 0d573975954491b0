package pro.daltevel.mps.ui.scanner

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ExperimentalCameraProviderConfiguration
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors

private class CameraPreviewBarcodeListener(
  private val onCode: (String) -> Unit,
  private val hasScanned: MutableState<Boolean>
) : (
  List<Barcode>
) -> Unit {

  override fun invoke(barcodes: List<Barcode>) {
    if (hasScanned.value) return
    val code = barcodes.firstOrNull()?.rawValue ?: return
    // Set before onCode so frames arriving meanwhile can't deliver a second code.
    hasScanned.value = true
    onCode(code)
  }
}

/** Set once the camera provider has been configured in this process. */
private var cameraConfigured = false

/**
 * Manifests are not merged, so CameraX's default configuration is given here, once: a second
 * configureInstance (or one after getInstance) throws IllegalStateException.
 */
@androidx.annotation.OptIn(ExperimentalCameraProviderConfiguration::class)
private fun configureCameraOnce() {
  if (cameraConfigured) return
  cameraConfigured = true
  try {
    ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
  } catch (_: IllegalStateException) {
    // Already configured or already obtained: the existing provider is used.
  }
}

/**
 * Rear-camera preview whose frames go through ML Kit's barcode scanner; the first code found is
 * passed to [onCode]. The screen composes it only while scanning, so after a reset a new
 * composition starts with a fresh hasScanned flag and scans again.
 */
@androidx.annotation.OptIn(ExperimentalGetImage::class)
@Composable
internal fun CameraPreview(onCode: (String) -> Unit, modifier: Modifier = Modifier) {
  val context = LocalContext.current
  val lifecycleOwner = LocalLifecycleOwner.current
  val currentOnCode by rememberUpdatedState(onCode)
  val hasScanned = remember { mutableStateOf(false) }
  val previewView = remember { PreviewView(context) }

  DisposableEffect(lifecycleOwner) {
    val listener = CameraPreviewBarcodeListener({ currentOnCode(it) }, hasScanned)
    val scanner = BarcodeScanning.getClient()
    val analysisExecutor = Executors.newSingleThreadExecutor()
    val preview = Preview.Builder().build()
    preview.setSurfaceProvider(previewView.surfaceProvider)
    val analysis = ImageAnalysis.Builder()
      .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
      .build()
    analysis.setAnalyzer(analysisExecutor) { imageProxy ->
      val mediaImage = imageProxy.image
      if (mediaImage == null) {
        imageProxy.close()
        return@setAnalyzer
      }
      val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
      // Success listeners run on the main thread; the frame is released once ML Kit is done.
      scanner.process(image)
        .addOnSuccessListener { barcodes -> listener(barcodes) }
        .addOnCompleteListener { imageProxy.close() }
    }

    configureCameraOnce()
    var cameraProvider: ProcessCameraProvider? = null
    var disposed = false
    val providerFuture = ProcessCameraProvider.getInstance(context)
    providerFuture.addListener({
      // A provider arriving after dispose must not unbind the next preview's use cases.
      if (!disposed) try {
        val provider = providerFuture.get()
        provider.unbindAll()
        provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        cameraProvider = provider
      } catch (e: Exception) {
        android.util.Log.e("CameraPreview", "camera bind failed", e)
      }
    }, ContextCompat.getMainExecutor(context))

    onDispose {
      disposed = true
      cameraProvider?.unbind(preview, analysis)
      analysis.clearAnalyzer()
      scanner.close()
      analysisExecutor.shutdown()
    }
  }

  AndroidView(factory = { previewView }, modifier = modifier)
}
