package pro.daltevel.mps.ui.profile

/**
 * Phases of the PIN change flow.
 */
internal enum class ChangePINPhase {
    /** Entering the current PIN */
    CURRENT,
    /** Entering the new PIN */
    NEW,
    /** PIN changed successfully */
    SUCCESS,
}
