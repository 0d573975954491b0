/*
 * Tests the scanner tab by writing a QR code image to a temporary PNG, pointing the
 * mps.standin.camera.picture system property at it, and then reading the lookup result. showCamera
 * has to run before the tab opens or before a rescan. The @After hook clears the property, so
 * later tests see no picture. Results are checked by scrolling the result list to each expected
 * text in turn, since rows far down a lazy list are not composed.
 */
package pro.daltevel.mps

import android.Manifest
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Сканер tab: the camera stand-in shows a QR picture made here, the app finds the device. */
class ScannerTest : AppTestBase() {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the PNG
     * files need no cleanup.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun pointCameraAtNothing() {
        // clearProperty removes the key entirely, so the next test starts with no picture set.
        System.clearProperty("mps.standin.camera.picture")
    }

    /** Puts a QR picture of [code] in front of the camera stand-in. */
    private fun showCamera(code: String) {
        // encode scales the code to at least 240×240 with a quiet-zone border; a true cell marks a
        // dark pixel.
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240)
        val picture = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            // True cells become black and false cells white, giving the dark-on-light contrast a
            // QR decoder reads.
            picture.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        // nanoTime keeps the names distinct, because newFile throws when a file of that name
        // already exists, and showCamera runs more than once per test.
        val file = tmp.newFile("qr-${System.nanoTime()}.png")
        ImageIO.write(picture, "png", file)
        System.setProperty("mps.standin.camera.picture", file.path)
    }

    private fun openScanner() {
        // Granting the camera permission on the application before sign-in keeps a permission
        // prompt from blocking the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        signIn("tech")
        click("Сканер")
    }

    /** Scrolls the result list to each text in turn (fails when one is missing). */
    private fun seeInResult(vararg texts: String) = texts.forEach {
        // onNode needs exactly one node with a scroll-to-node action; substring matching lets a
        // short text such as "18%" match a longer row.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it, substring = true))
    }

    private fun scanAgain() {
        seeInResult("Сканировать снова")
        click("Сканировать снова")
    }

    @Test
    fun scanningSerialNumberOrMailtoCodeShowsDeviceCardCountersResourcesAndTasks() {
        // A bare serial number is one accepted code form.
        showCamera("PHB8K01234")
        openScanner()
        waitForText("Серийный №: PHB8K01234")
        seeInResult(
            "HP LaserJet Pro M404dn", "Автоопрос", "15480", "2164", "Ресурсы", "18%", "55%",
            "Открытые задачи: 2", "Замятие бумаги в лотке 2", "Заказать ролик подачи",
        )

        // A mailto code whose subject is 1002 must resolve to a different device, identified by
        // serial VCF9Z05678.
        showCamera("mailto:service@example.com?subject=1002")
        scanAgain()
        waitForText("Серийный №: VCF9Z05678")
        seeInResult("ECOSYS M2540dn", "Ручной ввод", "8800", "64%", "Открытые задачи: 1", "Подключить МФУ к сети")

        // The device card opens the device's details.
        seeInResult("Серийный №: VCF9Z05678")
        click("Серийный №: VCF9Z05678")
        waitForText("50000 стр/мес")
    }

    @Test
    fun unknownCodeShowsNotFoundThenScanAgain() {
        showCamera("XX0000000")
        openScanner()
        waitForText("Устройство не найдено")
        // The picture is changed before the rescan, so the next scan reads 1001, which must
        // resolve to the device with serial PHB8K01234.
        showCamera("1001")
        // Clicked directly, without scanAgain's scroll.
        click("Сканировать снова")
        waitForText("Серийный №: PHB8K01234")
    }

    @Test
    fun createTaskForScannedDevice() {
        showCamera("PHB8K01234")
        openScanner()
        waitForText("Серийный №: PHB8K01234")
        seeInResult("Создать задачу")
        click("Создать задачу")
        waitForText("Новая задача")
        // Waits for a clickable Инцидент node, not just any node with that text.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Инцидент") and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        click("Инцидент")
        type("Заголовок", "Не забирает бумагу")
        type("Описание", "Лоток 1 не подаёт листы")
        // The create button is matched by text and click action, then scrolled into view before
        // the click.
        compose.onNode(hasText("Создать") and hasClickAction()).performScrollTo().performClick()
        waitForNoText("Новая задача")

        // The next scan of the device lists the new task among its open tasks.
        scanAgain()
        waitForText("Серийный №: PHB8K01234")
        // The open-task count must rise from 2, as seen in the first test, to 3.
        seeInResult("Открытые задачи: 3", "Не забирает бумагу")
    }
}
