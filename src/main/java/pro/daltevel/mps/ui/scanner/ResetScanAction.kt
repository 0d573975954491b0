/*
 * Wraps the view model's scan reset as a plain callable callback.
 */
package pro.daltevel.mps.ui.scanner

class ResetScanAction(private val vm: ScannerViewModel) : () -> Unit {
    override fun invoke() = vm.resetScan()
}
