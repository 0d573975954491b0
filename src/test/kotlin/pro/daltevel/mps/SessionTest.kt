package pro.daltevel.mps

import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Test

class SessionTest : AppTestBase() {
    @Test
    fun startShowsLoginThenLogInReachesPinCreation() {
        waitForText("Войти")
        logIn("tech")
        waitForText("Создайте PIN-код")
    }
}
