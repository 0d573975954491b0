package pro.daltevel.mps.ui.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import pro.daltevel.mps.ui.navigation.AuthViewModel

/**
 * Lazy list item that passes the caller's MutableState holders rather than their values into
 * ProfileSecurityRows, so both share the same state objects.
 */
internal class SecuritySectionItem(
    private val biometryAvailable: Boolean,
    private val biometryEnabled: MutableState<Boolean>,
    private val context: Context,
    private val authVM: AuthViewModel,
    private val showChangePIN: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ) {
        SectionCard(title = "Безопасность") {
            ProfileSecurityRows(
                biometryAvailable = biometryAvailable,
                biometryEnabled = biometryEnabled,
                context = context,
                authVM = authVM,
                showChangePIN = showChangePIN
            )
        }
    }
}
