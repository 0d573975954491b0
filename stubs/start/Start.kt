/*
 * The start command's launcher (not a test; it asserts nothing): starts the stand-in server with the
 * sample data and the real MainActivity under Robolectric (this machine's Android host), prints the
 * server URL and a sample login, what the screen shows, and saves a screenshot.
 * With -Dmps.login=… (and -Dmps.password=…, default 1234) it then types the printed URL and that login
 * into the real login screen, as a user would, and shows the next screen too.
 * Settings: -Dmps.port (default 8080), -Dmps.data (default stubs/sample-data.json), -Dmps.screenshot
 * (default target/start-screen.png).
 */
package stubs.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.nio.file.Path
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import pro.daltevel.mps.MainActivity
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    init {
        AndroidKeyStoreStandIn.install()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val server = StandInServer.start(
            Integer.getInteger("mps.port", 8080),
            Path.of(System.getProperty("mps.data", "stubs/sample-data.json"))
        )
        try {
            println("\nStand-in server: ${server.url()}")
            println("Sample login: tech / 1234 (also tech2, admin, clientadmin, client, operator; all 1234)")
            waitFor("Войти")
            show("target/start-screen.png")
            val login = System.getProperty("mps.login") ?: return
            type("Адрес сервера", server.url())
            type("Логин", login)
            type("Пароль", System.getProperty("mps.password", "1234"))
            compose.onNode(hasText("Войти") and hasClickAction()).performClick()
            runCatching { waitFor("Создайте PIN-код", "Введите PIN-код", "Неверный", "Сервер", "Ошибка") }
            show("target/start-screen-after-login.png")
        } finally {
            server.stop()
        }
    }

    private fun waitFor(vararg texts: String) = compose.waitUntil(15_000) {
        texts.any { compose.onAllNodes(hasText(it, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun type(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)

    /** Prints the texts on screen and saves the screen as a PNG. */
    private fun show(defaultFile: String) {
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) texts += "[${it.text}]" }
            node.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("The screen shows: " + texts.joinToString(" | "))
        val file = File(System.getProperty("mps.screenshot", defaultFile)).apply { parentFile?.mkdirs() }
        compose.activityRule.scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${file.absolutePath}")
    }
}
