/*
 * Routes the app's top-level UI by authentication state. An AuthViewModel obtained through Hilt
 * exposes authState, and MPSApp crossfades between a splash, login, PIN, biometry setup or main
 * screen as that state changes. The same view model instance is passed to every screen, so they
 * all read and change one shared auth and user state. MainScreen builds a bottom bar whose number
 * of tabs and meaning of each index depend on whether the current user gets the monitoring tab. It
 * then shows the screen that matches the selected index.
 */
package pro.daltevel.mps.ui.navigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import pro.daltevel.mps.R
import pro.daltevel.mps.data.model.UserRole
import pro.daltevel.mps.data.repository.AuthRepository.AuthState
import pro.daltevel.mps.ui.auth.BiometrySetupScreen
import pro.daltevel.mps.ui.auth.LoginScreen
import pro.daltevel.mps.ui.auth.PinScreen
import pro.daltevel.mps.ui.monitoring.MonitoringScreen
import pro.daltevel.mps.ui.profile.ProfileScreen
import pro.daltevel.mps.ui.scanner.ScannerScreen
import pro.daltevel.mps.ui.tasks.TasksListScreen
import pro.daltevel.mps.ui.theme.brandRed

@Composable
fun MPSApp() {
    val authVM: AuthViewModel = hiltViewModel()
    // collectAsState recomposes whenever the flow emits a new state. Crossfade then fades over 300
    // ms from the previous screen to the one chosen for the new value.
    val authState by authVM.authState.collectAsState()

    androidx.compose.animation.Crossfade(
        targetState = authState,
        animationSpec = androidx.compose.animation.core.tween(300),
        label = "auth_transition"
    ) { state ->
        when (state) {
            AuthState.UNKNOWN -> SplashScreen()
            AuthState.UNAUTHENTICATED -> LoginScreen(authVM)
            AuthState.PIN_REQUIRED -> PinScreen(authVM, isCreating = false)
            AuthState.PIN_CREATION -> PinScreen(authVM, isCreating = true)
            AuthState.BIOMETRY_SETUP -> BiometrySetupScreen(authVM)
            // Offline mode lands on the same main screen as a full login, so MainScreen itself
            // makes no distinction between the two.
            AuthState.AUTHENTICATED, AuthState.OFFLINE_MODE -> MainScreen(authVM)
        }
    }
}

@Composable
fun SplashScreen() {
    val bg = MaterialTheme.colorScheme.background
    Box(Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Perceived luminance of the background picks the logo variant
            val isDark = (bg.red * 0.299f + bg.green * 0.587f + bg.blue * 0.114f) < 0.5f
            // A white background scores 1.0 and gets daltevel_logo. A black one scores 0.0 and
            // gets daltevel_logo_dark.
            val logoRes = if (isDark) R.drawable.daltevel_logo_dark else R.drawable.daltevel_logo
            Image(
                painter = painterResource(logoRes),
                contentDescription = "Contoso",
                modifier = Modifier.width(220.dp)
            )
            Spacer(Modifier.height(16.dp))
            // The spinner is drawn 20% larger than its default size, in the brand red at 60%
            // opacity, 16 dp below the logo.
            CircularProgressIndicator(
                modifier = Modifier.scale(1.2f),
                color = brandRed.copy(alpha = 0.6f)
            )
        }
    }
}

@Composable
fun MainScreen(authVM: AuthViewModel) {
    val user by authVM.currentUser.collectAsState()
    // A null user fails both checks, so the three-tab layout is used until a user with admin
    // rights or the CLIENT_ADMIN role is present.
    val hasMonitoring = user?.isAdmin == true || user?.role == UserRole.CLIENT_ADMIN
    // Both defaults open the tasks tab: index 2 in the four-tab layout and index 1 in the
    // three-tab one.
    val defaultTab = if (hasMonitoring) 2 else 1 // Tasks
    // Keying remember on hasMonitoring resets the tab when the layout changes. Without this, index
    // 2 picked in the four-tab layout would open Profile in the three-tab one, and index 3 would
    // match no branch and leave the content area empty.
    var selectedTab by remember(hasMonitoring) { mutableIntStateOf(defaultTab) }

    // Built once per composition and shared by every item, so selected and unselected tabs look
    // the same across the bar.
    val navItemColors = NavigationBarItemDefaults.colors(
        selectedIconColor = brandRed,
        selectedTextColor = brandRed,
        indicatorColor = brandRed.copy(alpha = 0.1f),
        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
    )

    Scaffold(
        bottomBar = {
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp
            ) {
                // Only this item is conditional. It takes index 0 and shifts every later item up
                // by one, which is why each later item computes its index from hasMonitoring.
                if (hasMonitoring) {
                    NavigationBarItem(
                        selected = selectedTab == 0,
                        onClick = { selectedTab = 0 },
                        icon = { Icon(Icons.Default.Description, "Печать") },
                        label = { Text("Печать") },
                        colors = navItemColors
                    )
                }
                // The index tested in selected, the one set in onClick, and the branch in the
                // content below must all agree. Here that is 1 with monitoring and 0 without.
                NavigationBarItem(
                    selected = selectedTab == (if (hasMonitoring) 1 else 0),
                    onClick = { selectedTab = if (hasMonitoring) 1 else 0 },
                    icon = { Icon(Icons.Default.QrCodeScanner, "Сканер") },
                    label = { Text("Сканер") },
                    colors = navItemColors
                )
                NavigationBarItem(
                    selected = selectedTab == (if (hasMonitoring) 2 else 1),
                    onClick = { selectedTab = if (hasMonitoring) 2 else 1 },
                    icon = { Icon(Icons.Default.List, "Задачи") },
                    label = { Text("Задачи") },
                    colors = navItemColors
                )
                // The text given to Icon is its content description, and it repeats the visible
                // label.
                NavigationBarItem(
                    selected = selectedTab == (if (hasMonitoring) 3 else 2),
                    onClick = { selectedTab = if (hasMonitoring) 3 else 2 },
                    icon = { Icon(Icons.Default.Person, "Профиль") },
                    label = { Text("Профиль") },
                    colors = navItemColors
                )
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Each when block must follow the same order as the bar items above. A selectedTab
            // value with no branch renders nothing inside the padded Box.
            if (hasMonitoring) {
                when (selectedTab) {
                    0 -> MonitoringScreen(authVM)
                    1 -> ScannerScreen(authVM)
                    2 -> TasksListScreen(authVM)
                    3 -> ProfileScreen(authVM)
                }
            } else {
                when (selectedTab) {
                    0 -> ScannerScreen(authVM)
                    1 -> TasksListScreen(authVM)
                    2 -> ProfileScreen(authVM)
                }
            }
        }
    }
}
