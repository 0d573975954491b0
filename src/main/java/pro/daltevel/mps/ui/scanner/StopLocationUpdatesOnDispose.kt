/*
 * Compose disposal result that stops the view model's location updates.
 */
package pro.daltevel.mps.ui.scanner

import androidx.compose.runtime.DisposableEffectResult

class StopLocationUpdatesOnDispose(
    private val vm: ScannerViewModel,
) : DisposableEffectResult {
    override fun dispose() = vm.stopLocationUpdates()
}
