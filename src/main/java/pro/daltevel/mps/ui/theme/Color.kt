/*
 * Defines the brand colors and the individual light and dark Material 3 color roles built from
 * them. Brand red and the two navy shades are reused directly in some role slots. Every md_theme_*
 * value is a plain top-level constant; only BrandNavy is computed, choosing between the light and
 * dark navy when read during composition.
 */
package pro.daltevel.mps.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Brand palette
val BrandRed: Color = Color(0xFFD91A1A)
val BrandNavyLight: Color = Color(0xFF1F2E6B) // for LIGHT mode
val BrandNavyDark: Color = Color(0xFFAAC4FF)  // for DARK mode

// Material 3 Color Scheme colors
val md_theme_light_primary = BrandRed
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
val md_theme_light_primaryContainer = Color(0xFFFFDAD5)
val md_theme_light_onPrimaryContainer = Color(0xFF410001)
val md_theme_light_secondary = BrandNavyLight
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFDBE1FF)
val md_theme_light_onSecondaryContainer = Color(0xFF00174B)
val md_theme_light_background = Color(0xFFF2F2F7)
val md_theme_light_onBackground = Color(0xFF1C1C1E)
val md_theme_light_surface = Color(0xFFFFFFFF)
val md_theme_light_onSurface = Color(0xFF1C1C1E)
val md_theme_light_surfaceVariant = Color(0xFFFFFFFF)
val md_theme_light_onSurfaceVariant = Color(0xFF3C3C43)
val md_theme_light_error = Color(0xFFBA1A1A)
val md_theme_light_outline = Color(0xFFC6C6C8)

/**
 * The dark scheme uses a paler primary and moves BrandRed into primaryContainer, whereas the light
 * scheme uses BrandRed as primary.
 */
val md_theme_dark_primary = Color(0xFFFFB4AB)
val md_theme_dark_onPrimary = Color(0xFF690004)
val md_theme_dark_primaryContainer = BrandRed
val md_theme_dark_onPrimaryContainer = Color(0xFFFFDAD5)
val md_theme_dark_secondary = BrandNavyDark
val md_theme_dark_onSecondary = Color(0xFF002B75)
val md_theme_dark_secondaryContainer = Color(0xFF0040A0)
val md_theme_dark_onSecondaryContainer = Color(0xFFDBE1FF)
val md_theme_dark_background = Color(0xFF1C1C1E)
val md_theme_dark_onBackground = Color(0xFFE5E5EA)
val md_theme_dark_surface = Color(0xFF1C1C1E)
val md_theme_dark_onSurface = Color(0xFFE5E5EA)
val md_theme_dark_surfaceVariant = Color(0xFF2C2C2E)
val md_theme_dark_onSurfaceVariant = Color(0xFFEBEBF5)
val md_theme_dark_error = Color(0xFFFFB4AB)
val md_theme_dark_outline = Color(0xFF48484A)

// Resolve brand navy based on the perceived brightness of the current background
val BrandNavy: Color
    @Composable
    get() {
        val bg = MaterialTheme.colorScheme.background
        // Weighted brightness of the background, with green weighted most and a 0.5 cutoff; the
        // light background F2F2F7 gives about 0.95, so light navy, while the dark 1C1C1E gives
        // about 0.11, so dark navy.
        val isDarkTheme = bg.red * 0.299f + bg.green * 0.587f + bg.blue * 0.114f < 0.5f
        return if (isDarkTheme) BrandNavyDark else BrandNavyLight
    }
