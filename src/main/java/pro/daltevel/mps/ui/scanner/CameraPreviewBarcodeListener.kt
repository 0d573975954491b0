package pro.daltevel.mps.ui.scanner

import androidx.compose.runtime.MutableState
import com.google.mlkit.vision.barcode.common.Barcode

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
