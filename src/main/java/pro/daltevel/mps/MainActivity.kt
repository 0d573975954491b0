package pro.daltevel.mps

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint

/**
 * Единственная Activity приложения (паттерн single-Activity для Compose).
 * [AndroidEntryPoint] — Hilt внедряет зависимости в Activity.
 *
 * Весь UI определяется в composable-содержимом `setContent { … }`.
 */
@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Расширяем контент до системных краёв (под статусбар и навбар).
        enableEdgeToEdge()
        // Called after enableEdgeToEdge, so content draws behind the status and navigation bars;
        // composables in AppRoot must handle window insets.
        setContent { MPSTheme { AppRoot() } }
    }
}
