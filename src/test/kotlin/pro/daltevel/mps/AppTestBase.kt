package pro.daltevel.mps

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.nio.file.Path
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StandInServer

/**
 * Starts the stand-in server with the sample data (fresh for each test), installs the Keystore
 * stand-in, and launches the real MainActivity; the helpers drive the real screens as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StandInServer

    private val serverRule = object : ExternalResource() {
        override fun before() {
            AndroidKeyStoreStandIn.install()
            server = StandInServer.start(0, Path.of("stubs/sample-data.json"))
        }

        override fun after() = server.stop()
    }

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(serverRule).around(compose)

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun waitForNoText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    fun node(text: String): SemanticsNodeInteraction = compose.onNodeWithText(text, useUnmergedTree = true)

    fun click(text: String) {
        waitForText(text)
        compose.onNode(hasText(text) and hasClickAction()).performClick()
    }

    fun type(label: String, value: String) {
        waitForText(label)
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)
    }

    /** Types the server, login and password into the login screen and presses "Войти". */
    fun logIn(login: String, password: String = "1234", url: String = server.url()) {
        type("Адрес сервера", url)
        type("Логин", login)
        type("Пароль", password)
        click("Войти")
    }

    fun enterPin(pin: String) = pin.forEach { click(it.toString()) }

    /** Logs in, creates PIN 1234, skips biometry: the main screen with its tabs. */
    fun signIn(login: String, url: String = server.url()) {
        logIn(login, url = url)
        waitForText("Создайте PIN-код")
        enterPin("1234")
        waitForText("Подтвердите PIN-код")
        enterPin("1234")
        click("Пропустить")
        waitForText("Профиль")
    }
}
