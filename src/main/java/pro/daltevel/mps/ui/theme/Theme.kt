/*
 * Chooses between a fixed light and a fixed dark Material 3 colour scheme and wraps the app's
 * content in it. The mode comes from `ThemeViewModel`'s flow; SYSTEM defers to the device's night
 * setting. The schemes are built once from the `md_theme_*` constants, and the file also exposes
 * lower-case aliases of two brand colours.
 */
package pro.daltevel.mps.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel

// Lower-case names used by the screens for BrandRed and BrandNavy (Color.kt). They live in this
// file because next to the capitalised ones their JVM getters would clash.
val brandRed: Color = BrandRed

val brandNavy: Color
    @Composable
    get() = BrandNavy

/**
 * Sets sixteen colour roles. Roles not listed here, such as tertiary or onError, keep the defaults
 * of `lightColorScheme`.
 */
private val LightColors = lightColorScheme(
    primary = md_theme_light_primary,
    onPrimary = md_theme_light_onPrimary,
    primaryContainer = md_theme_light_primaryContainer,
    onPrimaryContainer = md_theme_light_onPrimaryContainer,
    secondary = md_theme_light_secondary,
    onSecondary = md_theme_light_onSecondary,
    secondaryContainer = md_theme_light_secondaryContainer,
    onSecondaryContainer = md_theme_light_onSecondaryContainer,
    background = md_theme_light_background,
    onBackground = md_theme_light_onBackground,
    surface = md_theme_light_surface,
    onSurface = md_theme_light_onSurface,
    surfaceVariant = md_theme_light_surfaceVariant,
    onSurfaceVariant = md_theme_light_onSurfaceVariant,
    error = md_theme_light_error,
    outline = md_theme_light_outline,
)

/**
 * Sets the same sixteen roles as the light scheme, so switching modes changes only these roles.
 */
private val DarkColors = darkColorScheme(
    primary = md_theme_dark_primary,
    onPrimary = md_theme_dark_onPrimary,
    primaryContainer = md_theme_dark_primaryContainer,
    onPrimaryContainer = md_theme_dark_onPrimaryContainer,
    secondary = md_theme_dark_secondary,
    onSecondary = md_theme_dark_onSecondary,
    secondaryContainer = md_theme_dark_secondaryContainer,
    onSecondaryContainer = md_theme_dark_onSecondaryContainer,
    background = md_theme_dark_background,
    onBackground = md_theme_dark_onBackground,
    surface = md_theme_dark_surface,
    onSurface = md_theme_dark_onSurface,
    surfaceVariant = md_theme_dark_surfaceVariant,
    onSurfaceVariant = md_theme_dark_onSurfaceVariant,
    error = md_theme_dark_error,
    outline = md_theme_dark_outline,
)

/**
 * Тема приложения: светлая или тёмная схема по режиму из [ThemeViewModel]
 * (SYSTEM следует системной настройке).
 */
@Composable
fun MPSTheme(content: @Composable () -> Unit) {
    val themeVM: ThemeViewModel = hiltViewModel()
    // Collecting as state makes a mode saved through `setThemeMode` recompose this theme and swap
    // the scheme.
    val themeMode by themeVM.themeMode.collectAsState()
    val dark = when (themeMode) {
        // `isSystemInDarkTheme` reads the current configuration, so a change of the system setting
        // is picked up here only in SYSTEM mode.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
