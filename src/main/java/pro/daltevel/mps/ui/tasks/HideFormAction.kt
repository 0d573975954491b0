/*
 * Hides the form by setting the shared show flag it was given to false.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.runtime.MutableState

/**
 * Скрытие формы создания задания.
 */
internal class HideFormAction(private val showForm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showForm.value = false
    }
}
