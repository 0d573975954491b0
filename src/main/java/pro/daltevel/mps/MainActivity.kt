package pro.daltevel.mps

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import dagger.hilt.android.AndroidEntryPoint
import pro.daltevel.mps.ui.navigation.MPSApp
import pro.daltevel.mps.ui.theme.MPSTheme

/**
 * Единственная Activity приложения (паттерн single-Activity для Compose).
 * [AndroidEntryPoint] — Hilt внедряет зависимости в Activity.
 *
 * Весь UI определяется в composable-содержимом `setContent { … }`.
 */
@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Расширяем контент до системных краёв (под статусбар и навбар).
        enableEdgeToEdge()
        // Called after enableEdgeToEdge, so content draws behind the status and navigation bars;
        // composables in MPSApp must handle window insets.
        setContent { MPSTheme { MPSApp() } }
    }
}
