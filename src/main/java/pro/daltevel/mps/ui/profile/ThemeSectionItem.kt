/*
 * Renders the appearance section of a lazy list as a card with three theme choices (system, light
 * and dark) separated by inset dividers. The class is itself a composable lambda over
 * LazyItemScope, so it can be handed over as item content; the scope goes unused. Each option is
 * marked selected by comparing themeModeOf(themeMode) with its own ThemeMode, and tapping it calls
 * themeVM.setThemeMode with that mode. Because themeMode is kept as a State holder, the mode is
 * looked up while composing, not fixed when the item is built.
 */
package pro.daltevel.mps.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrightnessAuto
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pro.daltevel.mps.ui.theme.ThemeMode
import pro.daltevel.mps.ui.theme.ThemeViewModel

internal class ThemeSectionItem(
    private val themeMode: State<ThemeMode>,
    private val themeVM: ThemeViewModel
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ) {
        SectionCard(title = "Оформление") {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each row compares against a different constant, so at most one option shows as
                // selected.
                ThemeOption("Системная", Icons.Default.BrightnessAuto, themeModeOf(themeMode) == ThemeMode.SYSTEM) {
                    themeVM.setThemeMode(
                        ThemeMode.SYSTEM
                    )
                }
                // The same divider, inset 50 dp from the start and drawn in the outline colour at
                // 15% alpha, sits between each pair of options.
                Divider(
                    modifier = Modifier.padding(start = 50.dp),
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f)
                )
                ThemeOption("Светлая", Icons.Default.LightMode, themeModeOf(themeMode) == ThemeMode.LIGHT) {
                    themeVM.setThemeMode(
                        ThemeMode.LIGHT
                    )
                }
                Divider(
                    modifier = Modifier.padding(start = 50.dp),
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f)
                )
                ThemeOption("Тёмная", Icons.Default.DarkMode, themeModeOf(themeMode) == ThemeMode.DARK) {
                    themeVM.setThemeMode(
                        ThemeMode.DARK
                    )
                }
            }
        }
    }
}
