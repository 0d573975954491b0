/*
 * UI tests of the "Печать" monitoring tab that sign in through `AppTestBase`, open the tab and act
 * only through visible text, clicks and text input. The checks read office headers for their
 * device counts and device rows for resource levels and task counts. They use the model sheet, the
 * search field, the filter chips and the device sheet. One test routes the app through
 * `HoldingProxy`, which delays a single device's resource-level request so that the loading state
 * can be seen. Each assertion first waits for the UI to go idle, because filtering and loading
 * recompose the list.
 */
package pro.daltevel.mps

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.StandInServer

/**
 * The "Печать" tab (client admin: ООО Альфа's 3 devices in 2 offices; admin: all 4 active devices in
 * 3 offices), driven from MainActivity against the stand-in server. A tall screen keeps every list
 * item and sheet composed.
 */
@Config(qualifiers = "w400dp-h1600dp")
class MonitoringTest : AppTestBase() {
    /**
     * These must equal the sample data text exactly, since `hasText` without `substring` matches
     * whole text entries.
     */
    private val main = "Альфа, главный офис"
    private val store = "Альфа, склад"
    private val beta = "Бета, офис"
    private val da1 = "HP LaserJet Pro M404dn №1001"
    private val da2 = "ECOSYS M2540dn №1002"
    private val da3 = "i-SENSYS MF443dw №1003"
    private val da4 = "HP Color LaserJet Pro M479fdw №1004"

    @Test
    fun clientAdminSeesOwnDevicesByOfficeWithLevelsAndCounts() {
        openMonitoring("clientadmin")
        assertOffice(main, 2)
        assertOffice(store, 1)
        assertAbsent(beta)
        assertAbsent(da1)

        // Clicking an office header expands it; the second click at the end collapses it, and its
        // rows leave the tree.
        clickable(main).performClickAndIdle()
        // Levels load after the rows appear, so the row is waited on until the name, level and
        // count are all present in its merged node.
        waitFor(hasText(da1) and hasText("18%") and hasText("Инциденты: 1"))
        row(da1).assert(
            hasText("Тонер-картридж (Чёрный)") and hasText("Фотобарабан (Другой)") and hasText("55%") and
                hasText("Заявки: 1")
        )
        waitFor(hasText(da2) and hasText("64%") and hasText("Заявки: 1"))
        row(da2).assert(hasText("Инциденты", substring = true).not())
        assertAbsent(da3)

        clickable(main).performClickAndIdle()
        assertAbsent(da1)
        assertAbsent(da2)
    }

    @Test
    fun adminSeesAllOfficesAndSearchNarrowsThem() {
        openMonitoring("admin")
        waitForText(beta)
        assertOffice(main, 2)
        assertOffice(store, 1)
        assertOffice(beta, 1)

        // The search text need not appear in an office name: "казань" leaves only Бета.
        search("казань")
        assertOffice(beta, 1)
        assertAbsent(main)
        assertAbsent(store)

        search("vcf9z")
        assertOffice(main, 1)
        assertAbsent(beta)

        search("i-sensys")
        assertOffice(store, 1)
        assertAbsent(main)

        // When nothing matches, the office list is replaced by the empty-state text.
        search("нет такого")
        waitForText("Устройства не найдены")

        search("")
        assertOffice(main, 2)
        assertOffice(beta, 1)
    }

    @Test
    fun modelFilterNarrowsDevicesAndResets() {
        openMonitoring("clientadmin")
        click("Модель")
        waitForText("Модели")
        for (vendor in listOf("Canon", "HP Inc.", "Kyocera")) waitForText(vendor)
        // Each model row in the sheet shows how many devices have that model; M404dn has one.
        clickable("HP LaserJet Pro M404dn").assert(hasText("1"))

        click("ECOSYS M2540dn")
        chip("ECOSYS M2540dn").assertIsSelected()
        click("i-SENSYS MF443dw")
        // With two models picked, the chip's label changes to show the count.
        chip("Модели (2)").assertIsSelected()

        // The model search hides HP's row, but the picked ECOSYS row stays clickable.
        compose.onNode(hasSetTextAction() and hasText("Поиск модели")).performTextInput("kyocera")
        compose.waitForIdle()
        assertAbsent("HP LaserJet Pro M404dn")
        clickable("ECOSYS M2540dn")

        click("Готово")
        assertAbsent("Поиск модели")
        // The picked models, da2 and da3, leave one device in each office.
        assertOffice(main, 1)
        assertOffice(store, 1)
        clickable(main).performClickAndIdle()
        row(da2)
        assertAbsent(da1)

        // Resetting in the sheet and confirming returns the chip to its plain label and the main
        // office to two devices.
        click("Модели (2)")
        click("Сбросить")
        click("Готово")
        chip("Модель")
        assertOffice(main, 2)
    }

    @Test
    fun lowResourcesFilterCountsOnlyLoadedLowDevices() {
        // The suffix is removed because the proxy appends the full request path, which already
        // starts with `BASE_PATH`, to its target.
        val proxy = HoldingProxy(server.url().removeSuffix(StandInServer.BASE_PATH), heldAssignmentId = "da-3")
        try {
            signIn("admin", proxy.url)
            click("Печать")
            waitForText("Мало ресурса (1)") // da-1 (18 %) loaded; da-3 (8 %) still loading
            clickable(store).performClickAndIdle()
            // While da3's levels are held, its row shows no percentage, and exactly one
            // indeterminate indicator exists in the whole tree.
            row(da3).assert(hasText("8%").not())
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate), useUnmergedTree = true)
                .assertCountEquals(1)

            // The low-resource filter counts only devices whose levels have loaded, so just da1
            // and its office remain.
            click("Мало ресурса (1)")
            assertOffice(main, 1)
            assertAbsent(da2)
            assertAbsent(store)
            assertAbsent(beta)

            // Once da3's levels arrive at 8 %, the count rises to 2, and the store office
            // reappears with da3.
            proxy.release()
            waitForText("Мало ресурса (2)")
            assertOffice(store, 1)
            waitFor(hasText(da3) and hasText("8%"))
            assertOffice(main, 1)
            assertAbsent(beta)
        } finally {
            // `stop` releases the latch first, so a handler thread still blocked on da3 can finish
            // before the server closes.
            proxy.stop()
        }
    }

    @Test
    fun taskPresenceFilterCombinesWithLowResourcesAndClears() {
        openMonitoring("admin")
        waitForText("Мало ресурса (2)")
        // The clear button is shown only while some filter is active.
        assertAbsent("Сбросить фильтры")

        click("Есть инцидент")
        waitFor(hasText(main) and hasText("1"))
        assertOffice(beta, 1)
        assertAbsent(store)

        // The result matches requests alone (da1, da2, da3) rather than both chips, so this chip
        // replaces "Есть инцидент".
        click("Есть заявка")
        assertOffice(main, 2)
        assertOffice(store, 1)
        assertAbsent(beta)

        // Low resources {da1, da3} combined with incidents {da1, da4} leaves only da1, hence main
        // with one device.
        click("Мало ресурса (2)")
        click("Есть инцидент")
        assertOffice(main, 1)
        assertAbsent(store)
        assertAbsent(beta)

        click("Сбросить фильтры")
        assertOffice(main, 2)
        assertOffice(store, 1)
        assertOffice(beta, 1)
        // Clearing also returns the presence choice to "Все".
        chip("Все").assertIsSelected()
        assertAbsent("Сбросить фильтры")
    }

    @Test
    fun deviceSheetShowsDetailsCountersAndResources() {
        openMonitoring("clientadmin")
        clickable(main).performClickAndIdle()
        waitFor(hasText(da1) and hasText("Инциденты: 1"))
        click(da1)
        waitFor(inSheet and hasText("15480"))
        waitFor(inSheet and hasText("18%"))
        // The unmerged tree is used so that each text is found as its own node; the text is passed
        // as the failure message.
        for (text in listOf(
            "HP Inc. HP LaserJet Pro M404dn", "ООО Альфа", "Заявки: 1", "Инциденты: 1",
            "PHB8K01234", "1001", "HP", "USB, Ethernet", "38 стр/мин", "80000 стр/мес",
            "Бухгалтерия", main, "Москва, ул. Ленина, 10", "3 этаж, у приёмной",
            "Автоопрос", "15480", "2164", "03.06.2025 07:55",
            "Тонер-картридж (Чёрный)", "Фотобарабан (Другой)", "55%",
        )) compose.onNode(inSheet and hasText(text), useUnmergedTree = true).assertExists(text)
        compose.onNode(inSheet and hasText("Заявка") and hasClickAction()).assertExists()
        compose.onNode(inSheet and hasText("Инцидент") and hasClickAction()).assertExists()
    }

    @Test
    fun requestAndIncidentCreatedForDeviceAreCountedOnItsRow() {
        openMonitoring("admin")
        clickable(main).performClickAndIdle()
        waitFor(hasText(da2) and hasText("Заявки: 1"))

        // Opened as an incident, changed to a request in the sheet.
        click(da2)
        // The create sheet starts with the device filled in, and "Создать" stays disabled until
        // the fields are filled.
        click("Инцидент")
        waitForText("Новая задача")
        waitForText(da2)
        compose.onNode(hasText("Создать") and hasClickAction()).assertIsNotEnabled()
        click("Нажмите чтобы изменить")
        waitForText("Выберите тип задачи")
        click("Заявка")
        waitForText("Нажмите чтобы изменить")
        fillAndCreate("Замятие бумаги", "Мнётся бумага на выходе")
        // The device already had one request, so the new request makes two; the incident below
        // adds the first incident without changing that.
        waitFor(hasText(da2) and hasText("Заявки: 2"))

        click(da2)
        click("Инцидент")
        fillAndCreate("Не включается", "Нет реакции на кнопку питания")
        waitFor(hasText(da2) and hasText("Инциденты: 1"))
        row(da2).assert(hasText("Заявки: 2"))
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private val inSheet = hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle))

    /**
     * Waits for the store office, which both logins see, as proof that the tab has loaded.
     */
    private fun openMonitoring(login: String) {
        signIn(login)
        click("Печать")
        waitForText(store)
    }

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * `hasClickAction` selects the merged row or header node rather than the inner `Text`, so the
     * count or level checks see every text in it.
     */
    private fun clickable(text: String): SemanticsNodeInteraction {
        waitForText(text)
        return compose.onNode(hasText(text) and hasClickAction())
    }

    private fun row(device: String) = clickable(device)

    /**
     * Requiring the Checkbox role tells a filter chip apart from a header or row with the same
     * label.
     */
    private fun chip(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox))

    /** The office header holds its name, address and device count. */
    private fun assertOffice(name: String, count: Int) {
        compose.waitForIdle()
        clickable(name).assert(hasText(count.toString()))
    }

    private fun assertAbsent(text: String) {
        compose.waitForIdle()
        compose.onAllNodes(hasText(text)).assertCountEquals(0)
    }

    private fun search(text: String) {
        // Assumes exactly one editable field is on screen. The replacement overwrites the old
        // text, so `search("")` clears the search.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.waitForIdle()
    }

    private fun fillAndCreate(header: String, description: String) {
        type("Заголовок задачи", header)
        type("Описание операции", description)
        click("Создать")
        // The sheet title disappearing is the signal that creation finished.
        waitForNoText("Новая задача")
    }

    private fun SemanticsNodeInteraction.performClickAndIdle() {
        performClick()
        compose.waitForIdle()
    }

    /**
     * Forwards every call to the stand-in server but holds the resource levels of one assignment
     * until [release]: the app sees that device still loading.
     */
    private class HoldingProxy(private val target: String, private val heldAssignmentId: String) {
        /**
         * The latch starts at one: held requests block in `await` until `release`, while other
         * requests pass straight through. The cached thread pool keeps a blocked request from
         * stalling them.
         */
        private val gate = CountDownLatch(1)
        private val client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
        /**
         * Port 0 lets the system choose a free port, which is read back for `url`.
         */
        private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex -> try { forward(ex) } finally { ex.close() } }
            start()
        }
        val url = "http://127.0.0.1:${http.address.port}${StandInServer.BASE_PATH}"

        private fun forward(ex: HttpExchange) {
            val uri = ex.requestURI.toString()
            // A request is held only if its URI contains both the resource-level name and the held
            // assignment id.
            if ("printers_DeviceResourceLevel" in uri && heldAssignmentId in uri) gate.await()
            val request = HttpRequest.newBuilder(URI.create(target + uri))
                .method(ex.requestMethod, HttpRequest.BodyPublishers.ofByteArray(ex.requestBody.readBytes()))
            // `java.net.http` rejects these restricted headers when they are set on a request, so
            // they are dropped and the client supplies its own.
            ex.requestHeaders.filterKeys { it.lowercase() !in setOf("host", "connection", "content-length", "expect", "upgrade") }
                .forEach { (name, values) -> values.forEach { request.header(name, it) } }
            val response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray())
            // Length and transfer headers are dropped because `sendResponseHeaders` decides how
            // the body is framed.
            response.headers().map().filterKeys { it.lowercase() !in setOf("content-length", "transfer-encoding", "connection") }
                .forEach { (name, values) -> ex.responseHeaders[name] = values }
            val body = response.body()
            // For `HttpServer`, -1 means no body follows, and a positive length means a body of
            // exactly that many bytes.
            ex.sendResponseHeaders(response.statusCode(), if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) ex.responseBody.write(body)
        }

        /**
         * Counting down a latch that is already at zero does nothing, so calling this before
         * `stop` is harmless.
         */
        fun release() = gate.countDown()

        fun stop() {
            release()
            http.stop(0)
        }
    }
}
