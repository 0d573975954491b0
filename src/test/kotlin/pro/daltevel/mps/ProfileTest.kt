/*
 * Drives the profile tab end to end through the Compose test rule. Each test signs in through
 * openProfile and scrolls the tab's one scrollable list to a labelled row before clicking it,
 * because rows below the fold are not composed. The tests cover the header, theme switching
 * checked by reading a rendered pixel, and the biometry switch driven by the mps.standin.biometric
 * system property. They also cover a PIN change checked by launching a fresh activity, adding and
 * switching accounts against a second server, and the logout confirmation.
 */
package pro.daltevel.mps

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.nio.file.Path
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import pro.daltevel.mps.ui.theme.md_theme_dark_background
import pro.daltevel.mps.ui.theme.md_theme_light_background
import stubs.server.StandInServer

class ProfileTest : AppTestBase() {
    /** Signs in and opens the "Профиль" tab. */
    private fun openProfile(login: String? = null) {
        // With no login the caller is already signed in, so only the tab click and the wait run;
        // reopen in the biometry test relies on this to come back to the tab.
        login?.let { signIn(it) }
        click("Профиль")
        // Waits until a scrollable node exists, so the later compose.onNode(hasScrollAction())
        // calls have a list to act on; onNode fails unless exactly one node matches.
        compose.waitUntil { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Scrolls the profile list until the node with this text is composed. */
    private fun scrollTo(text: String) {
        // performScrollToNode scrolls the lazy list until a matching child is composed; hasText
        // matches the whole text by default, so the argument must equal the row's label exactly.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    }

    @Test
    fun headerShowsNameRolePositionContactsAndClient() {
        openProfile("clientadmin")
        // Each value is awaited on its own, so the test fails on the first header text that never
        // appears.
        listOf("Ольга Кузнецова", "Администратор клиента", "Офис-менеджер", "kuznetsova@alfa.example", "+7 495 123-45-67", "ООО Альфа")
            .forEach { waitForText(it) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkAndLightThemeApplyAtOnce() {
        openProfile("tech")
        // A pixel at the left edge, beside the cards: the screen background.
        fun background(): Int {
            // Lets recomposition after the theme click finish, so the drawn frame already carries
            // the new colours without any restart.
            compose.waitForIdle()
            val root = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Column 2 at half the root height, for example row 235 on a root 470 px tall.
            return bitmap.getPixel(2, root.height / 2)
        }
        scrollTo("Тёмная")
        click("Тёмная")
        // toArgb gives the packed Int form that Bitmap.getPixel returns, so the two values compare
        // directly.
        assertEquals(md_theme_dark_background.toArgb(), background())
        click("Светлая")
        assertEquals(md_theme_light_background.toArgb(), background())
    }

    @Test
    fun biometryOnWhenPromptAcceptedAndOffWhenCancelled() {
        openProfile("tech")
        // Matches by toggleable semantics, so the profile list must hold exactly one switch for
        // onNode to resolve.
        val switch = compose.onNode(isToggleable())
        // Leaving the tab and coming back shows what the repository holds.
        fun reopen() { click("Задачи"); openProfile(); scrollTo("Биометрия") }
        scrollTo("Биометрия")
        // The test expects "cancel" to make the prompt fail, so the click must leave the switch
        // off.
        System.setProperty("mps.standin.biometric", "cancel")
        switch.performClick()
        compose.waitForIdle()
        switch.assertIsOff()
        reopen()
        switch.assertIsOff()

        // The same switch interaction still works after reopen because its matcher is run again on
        // each action and finds the newly composed node.
        System.setProperty("mps.standin.biometric", "accept")
        switch.performClick()
        compose.waitForIdle()
        switch.assertIsOn()
        reopen()
        switch.assertIsOn()
    }

    @Test
    fun changePinRefusesWrongCurrentPinAndNewPinUnlocks() {
        openProfile("tech")
        scrollTo("Изменить PIN-код")
        click("Изменить PIN-код")
        // Each PIN field is matched by its label plus a set-text action, which skips plain text
        // nodes carrying the same words.
        fun pinField(label: String, pin: String) {
            waitForText(label)
            compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(pin)
        }
        // The test relies on 1234 being tech's current PIN after sign-in; 0000 must be refused
        // first.
        pinField("Текущий PIN-код", "0000")
        click("Далее")
        waitForText("Неверный PIN-код")
        pinField("Текущий PIN-код", "1234")
        click("Далее")
        pinField("Новый PIN-код", "5678")
        click("Сохранить")
        waitForText("PIN-код изменён")
        click("Готово")
        // Waiting for the confirmation to disappear makes sure the dialog is closed before the
        // activity is torn down.
        waitForNoText("PIN-код изменён")

        // Restart the app: the stored session asks for the PIN; the old one is refused.
        compose.activityRule.scenario.close()
        // use closes the new scenario even when an assertion fails, so the activity does not
        // outlive the test.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Введите PIN-код")
            enterPin("1234")
            // Substring matching lets the message carry extra text, such as a count of remaining
            // attempts.
            waitForText("Неверный PIN", substring = true)
            enterPin("5678")
            waitForText("Профиль")
        }
    }

    /** The added account lives on a second server: its login, profile and refreshes go there. */
    @Test
    fun addSwitchToAndBackAndRemoveAccount() {
        // The server starts on port 0, and its address is read back later through url() for the
        // add-account form.
        val otherServer = StandInServer.start(0, Path.of("stubs/sample-data.json"))
        // finally stops the second server even when an assertion in the body fails.
        try { addSwitchToAndBackAndRemoveAccount(otherServer) } finally { otherServer.stop() }
    }

    private fun addSwitchToAndBackAndRemoveAccount(otherServer: StandInServer) {
        openProfile("tech")
        scrollTo("Добавить аккаунт")
        click("Добавить аккаунт")
        waitForText("Новый аккаунт")
        // The server field is matched by its label and a set-text action, so the URL replaces
        // whatever the field held.
        compose.onNode(hasSetTextAction() and hasText("Сервер")).performTextReplacement(otherServer.url())
        type("Логин", "tech2")
        type("Пароль", "1234")
        click("Добавить")
        waitForNoText("Новый аккаунт")
        waitForText("Сергей Волков")

        // The check mark moves to the chosen account and the header shows its user.
        fun assertCurrent(name: String, email: String) {
            // Allows up to ten seconds, because the switch loads the chosen user's profile before
            // the check mark moves.
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasText(name) and hasContentDescription("Текущий аккаунт")).fetchSemanticsNodes().isNotEmpty()
            }
            // Scrolling back to index 0 brings the header into composition, so its email can be
            // found.
            compose.onNode(hasScrollAction()).performScrollToIndex(0)
            waitForText(email)
        }
        click("Сергей Волков")
        assertCurrent("Сергей Волков", "volkov@service.example")
        scrollTo("Иван Петров")
        click("Иван Петров")
        assertCurrent("Иван Петров", "petrov@service.example")

        // With its server down the switch fails and the account stays saved.
        otherServer.stop()
        scrollTo("Сергей Волков")
        click("Сергей Волков")
        // Substring match, because the connection error message holds more than this phrase.
        waitForText("Failed to connect", substring = true)
        // After the failed switch the previous account must still be current.
        assertCurrent("Иван Петров", "petrov@service.example")
        scrollTo("Сергей Волков")
        compose.onNodeWithContentDescription("Удалить аккаунт").performClick()
        waitForNoText("Сергей Волков")
        waitForText("Иван Петров")
    }

    @Test
    fun logoutAsksForConfirmationThenShowsLogin() {
        openProfile("tech")
        scrollTo("Выйти")
        // The first logout click only opens a confirmation; cancelling it must leave the user
        // signed in before the second attempt confirms.
        click("Выйти")
        waitForText("Выход из аккаунта")
        click("Отмена")
        waitForNoText("Выход из аккаунта")
        click("Выйти")
        click("Да, выйти")
        // The login field and button show that the session has ended.
        waitForText("Логин")
        waitForText("Войти")
    }
}
