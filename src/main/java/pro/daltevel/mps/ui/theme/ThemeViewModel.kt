package pro.daltevel.mps.ui.theme

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import pro.daltevel.mps.data.repository.AuthRepository

/**
 * Holds the chosen theme while the app runs; it starts from the stored mode and every change is
 * saved. MPSTheme and the profile get the same Activity-scoped instance, so a choice applies at
 * once.
 */
@HiltViewModel
class ThemeViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _themeMode = MutableStateFlow(authRepository.themeMode)
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    fun setThemeMode(mode: ThemeMode) {
        _themeMode.value = mode
        authRepository.saveThemeMode(mode)
    }
}
