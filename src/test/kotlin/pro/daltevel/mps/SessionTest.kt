/*
 * Exercises sign-in and session restore on an 800 dp tall screen: login errors, PIN creation and
 * entry, the biometry offer, logout, offline start, saved accounts and role-based tabs. relaunch
 * imitates a process restart by destroying the activity, resetting the auth repository to UNKNOWN
 * and launching a new MainActivity. Each caller closes that activity with use. networkOff switches
 * Robolectric's connectivity shadow so that a relaunched app sees no network. The biometry tests
 * set mps.standin.biometric to choose the prompt result, and one of them clears it in finally.
 */
package pro.daltevel.mps

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pro.daltevel.mps.data.repository.AuthRepository.AuthState
import pro.daltevel.mps.ui.navigation.AuthViewModel

// A phone-sized screen: the PIN screen's logout link sits below the keypad.
@Config(qualifiers = "h800dp")
class SessionTest : AppTestBase() {

    /**
     * A new start of the app: the running MainActivity is finished (its AuthViewModel cleared),
     * the in-memory auth state goes back to its start value as in a new process, and a new
     * MainActivity is launched, whose new AuthViewModel restores the session. Close it after use.
     */
    private fun relaunch(): ActivityScenario<MainActivity> {
        // The repository is fetched while compose.activity still refers to the live activity,
        // before it is destroyed.
        val repo = ViewModelProvider(compose.activity)[AuthViewModel::class.java].authRepository
        // Moving to DESTROYED finishes the activity and clears its view models, much as ending the
        // process would.
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        // Without this reset the new activity would start from the previous in-memory state
        // instead of restoring the session.
        repo.setState(AuthState.UNKNOWN)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun networkOff() {
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        // Network callbacks have to be enabled for the shadow to report the change to listeners;
        // the default network is then marked inactive.
        shadowOf(cm).setNetworkCallbacksEnabled(true)
        shadowOf(cm).setDefaultNetworkActive(false)
    }

    /**
     * onNode requires exactly one node with a scroll-to-node action on screen.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    private fun logOutFromProfile() {
        click("Профиль")
        scrollTo("Выйти")
        click("Выйти")
        click("Да, выйти")
        waitForText("Войти")
    }

    /**
     * Passes only when no node carries exactly this text.
     */
    private fun assertNoText(text: String) = compose.onAllNodesWithText(text).assertCountEquals(0)

    @Test
    fun startShowsLoginAndRefusesWrongPasswordThenLogsIn() {
        waitForText("Вход")
        // 0000 is a wrong password for tech; the correct 1234 is typed in below.
        logIn("tech", password = "0000")
        waitForText("Неверный логин или пароль")
        // Replacing the text, rather than appending to it, first removes the wrong password.
        compose.onNode(hasSetTextAction() and hasText("Пароль")).performTextReplacement("1234")
        click("Войти")
        waitForText("Создайте PIN-код")
    }

    @Test
    fun pinCreationAsksAgainAfterMismatchedConfirmation() {
        logIn("tech")
        waitForText("Создайте PIN-код")
        enterPin("1234")
        waitForText("Подтвердите PIN-код")
        // After the mismatch, confirming with 1234 again must succeed, so the first PIN is kept
        // and only the confirmation is retried.
        enterPin("5678")
        waitForText("PIN-коды не совпадают")
        enterPin("1234")
        waitForText("Вход по биометрии")
    }

    /** Logs in and creates PIN 1234: the biometry setup screen. */
    private fun reachBiometrySetup(login: String) {
        logIn(login)
        waitForText("Создайте PIN-код")
        enterPin("1234")
        waitForText("Подтвердите PIN-код")
        enterPin("1234")
        waitForText("Вход по биометрии")
    }

    /** The profile's biometry switch, which shows the stored setting. */
    private fun biometrySwitch(): SemanticsNodeInteraction {
        click("Профиль")
        scrollTo("Биометрия")
        // Resolves only while the profile list holds exactly one toggleable node.
        return compose.onNode(isToggleable())
    }

    @Test
    fun biometrySetupAcceptedTurnsBiometryOn() {
        System.setProperty("mps.standin.biometric", "accept")
        reachBiometrySetup("tech")
        click("Включить")
        biometrySwitch().assertIsOn()
    }

    @Test
    fun biometrySetupCancelledOrSkippedLeavesItOff() {
        System.setProperty("mps.standin.biometric", "cancel")
        // try/finally clears the property even when an assertion fails, so the second half runs
        // with no biometry outcome set.
        try {
            reachBiometrySetup("tech")
            click("Включить")
            biometrySwitch().assertIsOff()
        } finally {
            System.clearProperty("mps.standin.biometric")
        }
        // Logging out and repeating the setup checks the skip path from the same starting point.
        logOutFromProfile()
        reachBiometrySetup("tech")
        click("Пропустить")
        biometrySwitch().assertIsOff()
    }

    @Test
    fun relaunchShowsSplashThenPinEntryAndOnlyTheRightPinUnlocks() {
        signIn("tech")
        // Pausing the clock holds the splash on screen, so its logo can be asserted before any
        // transition runs.
        compose.mainClock.autoAdvance = false
        relaunch().use {
            compose.onNodeWithContentDescription("Contoso").assertExists()
            // Releasing the clock lets the splash end and the PIN screen appear.
            compose.mainClock.autoAdvance = true
            waitForText("Введите PIN-код")
            waitForText("Иван Петров")
            enterPin("0000")
            // Nine attempts remain after one failure, which implies ten in all if each failure
            // costs one.
            waitForText("Неверный PIN. Осталось: 9")
            enterPin("1234")
            waitForText("Профиль")
        }
    }

    @Test
    fun logoutFromPinScreenEndsSessionAndKeepsServerToPickOrDelete() {
        signIn("tech")
        relaunch().use {
            waitForText("Введите PIN-код")
            click("Выйти")
            waitForText("Войти")
            // With one saved account the login screen shows no saved-accounts section, unlike the
            // two-account test below.
            assertNoText("Сохранённые аккаунты")
            // The server used is listed: a tap fills the address field, the cross removes it.
            click(server.url())
            compose.onNodeWithContentDescription("Удалить ${server.url()}").performClick()
            // Leaves out the address field, which may still hold the URL after the tap, so only
            // list entries are counted.
            compose.onAllNodes(hasText(server.url()) and !hasSetTextAction()).assertCountEquals(0)
            type("Логин", "tech")
            type("Пароль", "1234")
            click("Войти")
            // The PIN went with the session: a new one is created.
            waitForText("Создайте PIN-код")
        }
    }

    @Test
    fun offlineModeFromLoginWhenServerUnreachableAndProfileCached() {
        logIn("tech")
        waitForText("Создайте PIN-код")
        // The network is marked off and the server stopped before relaunch, so the restored start
        // faces both.
        networkOff()
        server.stop()
        relaunch().use {
            waitForText("Нет подключения к сети")
            // A login with the server down offers offline work; the profile then comes from the
            // earlier login.
            logIn("tech")
            waitForText("Сервер недоступен")
            click("Работать офлайн")
            click("Профиль")
            waitForText("Иван Петров")
        }
    }

    @Test
    fun severalSavedAccountsStartAtLoginAndOneContinuesThroughPin() {
        signIn("tech")
        click("Профиль")
        scrollTo("Добавить аккаунт")
        click("Добавить аккаунт")
        // client is added next to tech, so two accounts are saved before the relaunch.
        type("Логин", "client")
        type("Пароль", "1234")
        click("Добавить")
        waitForNoText("Новый аккаунт")
        relaunch().use {
            // With two saved accounts the relaunch starts at the list of saved accounts, not at
            // the PIN screen.
            waitForText("Сохранённые аккаунты")
            click("Павел Соколов")
            waitForText("Введите PIN-код")
            // Once the login screen has gone, the PIN screen greets the chosen user.
            waitForNoText("Сохранённые аккаунты")
            node("Павел Соколов").assertExists()
            enterPin("1234")
            waitForText("Профиль")
        }
    }

    @Test
    fun tabsFollowTheRole() {
        signIn("tech")
        // Only clientadmin gets the Печать tab; tech and client must not see it.
        listOf("Сканер", "Задачи", "Профиль").forEach { waitForText(it) }
        assertNoText("Печать")
        logOutFromProfile()
        signIn("clientadmin")
        waitForText("Печать")
        logOutFromProfile()
        signIn("client")
        assertNoText("Печать")
    }
}
