package pro.daltevel.mps.ui.tasks

/** Пустое действие по умолчанию для [AuthImage]. */
internal class AuthImageNoOp : () -> Unit {
    /**
     * Does nothing and returns Unit, for callers that require a callback.
     */
    override fun invoke() = Unit
}
