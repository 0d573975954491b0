/*
 * Shows a shared error message as a list item. Compose it only while the state is non-null, since
 * !! throws on null; dismissing clears the state.
 */
package pro.daltevel.mps.ui.monitoring

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import pro.daltevel.mps.ui.components.ErrorBanner

internal class ErrorBannerItem(
    private val errorState: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        ErrorBanner(
            message = errorState.value!!,
            onDismiss = {
                errorState.value = null
            },
        )
    }
}
