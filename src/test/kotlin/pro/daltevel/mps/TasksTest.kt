package pro.daltevel.mps

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.StandInServer

/**
 * The Tasks tab against the stand-in server's sample data: tasks 101–108, of which 106 (finished)
 * and 107 (cancelled) are not active. "tech" sees every active task; 101, 104, 105 and 108 are on
 * him and he initiated 108. A phone-sized screen (Robolectric's default is 320×470dp).
 */
@Config(qualifiers = "w411dp-h891dp")
class TasksTest : AppTestBase() {

    // ── Jobs ──────────────────────────────────────────────────────────────────

    @Test
    fun listShowsMineInitiatedAllWithTotalAndLoadsMore() {
        // 52 more active tasks, older than the sample's: 58 active tasks take two pages of 50.
        val extra = (1..52).joinToString("") { i ->
            val minutes = 1000 - i
            """{"id": "t-extra-$i", "number": ${200 + i}, "header": "Плановая проверка $i",
                "daltevelTaskType": "tt-request", "creationDate": "2025-01-10 %02d:%02d:00.000",
                "initiator": "u-operator", "assignedToGroup": ["g-service"], "state": "st-group",
                "client": "c-alfa", "office": "off-alfa-main"},""".format(minutes / 60, minutes % 60)
        }
        val data = Files.createTempFile("tasks-data", ".json").also { it.toFile().deleteOnExit() }
        Files.writeString(data, Files.readString(Path.of("stubs/sample-data.json"))
            .replace("\"printers_DaltevelTask\": [", "\"printers_DaltevelTask\": [$extra"))
        server.stop()
        server = StandInServer.start(0, data)

        signIn("tech")
        waitForText("Всего активных: 58")
        compose.onNodeWithTag("taskFilter_ALL").performClick()
        // The oldest 8 come with the second page, fetched once the list's end is shown; then
        // both pages are listed, each task once, and no further page is expected.
        listed("Плановая проверка 52")
        waitForRows(58)
        listed("Полосы при цветной печати")

        click("На мне")
        waitForRows(4)
        listed("Замятие бумаги в лотке 2")
        click("Я инициатор")
        waitForRows(1)
        listed("Заказать ролик подачи")
    }

    @Test
    fun filtersCombineAndSearchNarrowsTheList() {
        signIn("tech")
        waitForRows(4)
        // The type applies on top of "На мне": 102 is a request too, but not tech's.
        compose.onNodeWithTag("typeFilter_REQUEST").performClick()
        waitForRows(2)
        listed("Снять показания счётчиков")
        listed("Подключить МФУ к сети")

        compose.onNodeWithTag("taskFilter_ALL").performClick()
        compose.onNodeWithTag("typeFilter_INCIDENT").performClick()
        waitForRows(2)
        listed("Полосы при цветной печати")
        listed("Замятие бумаги в лотке 2")
        compose.onNodeWithTag("typeFilter_ALL").performClick()
        waitForRows(6)

        click("Статус: все")
        pick("На проверке")
        waitForText("Статус: На проверке")
        waitForRows(1)
        listed("Подключить МФУ к сети")
        click("Статус: На проверке")
        pick("Все задачи")

        click("Клиент: все")
        pick("АО Бета")
        waitForText("Клиент: АО Бета")
        waitForRows(1)
        listed("Полосы при цветной печати")
        click("Клиент: АО Бета")
        pick("Все задачи")

        click("Исполнитель: все")
        pick("Сергей Волков")
        waitForText("Исполнитель: Сергей Волков")
        waitForRows(1)
        listed("Полосы при цветной печати")
        click("Исполнитель: Сергей Волков")
        pick("Все задачи")
        waitForRows(6)

        type("Поиск по задачам", "ролик")
        waitForRows(1)
        listed("Заказать ролик подачи")
    }

    @Test
    fun taskDetailShowsTaskDeviceCardHistoryFilesAndImagePreview() {
        signIn("tech")
        open("Замятие бумаги в лотке 2")
        shown("МФУ заминает бумагу из второго лотка, печать из первого работает.")
        shown("Инциденты")
        shown("В работе")
        shown("02.06.2025 09:15")
        shown("04.06.2025 18:00")
        shown("Иван Петров")
        shown("Отправить на проверку")
        shown("HP LaserJet Pro M404dn №1001")
        shown("ООО Альфа · Альфа, главный офис")
        shown("Ольга Кузнецова")
        shown("#108 Заказать ролик подачи")
        shown("Записей: 3 · Файлов: 1")
        shown("Изношен ролик подачи, заказал новый.")
        shown("jam.png")
        // The photo is attached to a comment and listed as a file: a thumbnail each, then the preview.
        val images = { compose.onAllNodes(hasContentDescription("Изображение")).fetchSemanticsNodes().size }
        compose.waitUntil(10_000) { images() == 2 }
        compose.onAllNodes(hasContentDescription("Изображение") and hasClickAction()).onLast().performClick()
        waitForText("Просмотр изображения")
        compose.waitUntil(10_000) { images() == 3 }
    }

    @Test
    fun commentIsAddedAndFinishingWithACommentClosesTheTask() {
        signIn("tech")
        waitForText("Всего активных: 6")
        open("Подключить МФУ к сети")
        shown("Записей: 1 · Файлов: 1")
        shown("Добавить комментарий")
        click("Добавить комментарий")
        waitForText("Новый комментарий")
        type("Комментарий", "Печать проверена")
        click("Отправить")
        shown("Записей: 2 · Файлов: 1")
        shown("Печать проверена")

        click("Завершить задачу")
        waitForText("Завершение задачи")
        type("Комментарий", "Работы выполнены")
        // The sheet's button, above the workflow's own "Завершить" in the detail sheet.
        pick("Завершить")
        waitForText("Всего активных: 5")
        waitForRows(3)
        // The finished task has left the app's lists: its history is read from the server.
        val log = serverGet("entities/printers_DaltevelTaskLogItem")
        assertTrue(log.contains("Работы выполнены"))
        assertTrue(log.contains("На проверке → Завершена"))
    }

    @Test
    fun transitionAssignsAnAllowedUser() {
        signIn("tech")
        compose.onNodeWithTag("taskFilter_ALL").performClick()
        open("Заменить тонер-картридж")
        shown("Назначена на группу")
        shown("Назначить исполнителя")
        click("Назначить исполнителя")
        waitForText("Назначить пользователя")
        shown("Иван Петров")
        pick("Сергей Волков")
        click("Выполнить")
        // The detail sheet shows the reloaded task: its assignee, state and actions.
        shown("Назначена на исполнителя")
        shown("Сергей Волков")
        shown("Взять в работу")
    }

    @Test
    fun deviceDetailFromATaskShowsCountersAndResources() {
        signIn("tech")
        open("Замятие бумаги в лотке 2")
        shown("HP LaserJet Pro M404dn №1001")
        pick("HP LaserJet Pro M404dn №1001")
        waitForText("Счётчики")
        shown("PHB8K01234")
        shown("3 этаж, у приёмной")
        // The latest of the device's two readings.
        shown("15480")
        shown("2164")
        shown("03.06.2025 07:55")
        shown("Тонер-картридж (Чёрный)")
        shown("18%")
        shown("Фотобарабан (Другой)")
        shown("55%")
    }

    @Test
    fun createTaskNeedsItsRequiredFieldsAndJoinsTheList() {
        signIn("tech")
        waitForText("Всего активных: 6")
        compose.onNode(hasContentDescription("Создать задачу")).performClick()
        waitForText("Выберите тип задачи")
        shown("Заявка")
        click("Инцидент")
        val create = compose.onNode(hasText("Создать") and hasClickAction())
        create.assertIsNotEnabled()
        type("Сборка модуля A", "Не сканирует в папку")
        type("Опишите задачу...", "Сканирование в сетевую папку выдаёт ошибку.")
        create.assertIsNotEnabled()

        click("Все клиенты")
        pick("ООО Альфа")
        click("Выбрать офис")
        pick("Альфа, склад")
        // An incident needs its device too.
        shown("Для инцидента необходимо выбрать устройство")
        create.assertIsNotEnabled()
        click("Выбрать устройство")
        waitForText("Выбор устройства")
        // Only the chosen office's device is offered.
        waitForText("1003")
        node("1002").assertDoesNotExist()
        pick("i-SENSYS MF443dw №1003")
        create.assertIsEnabled()
        create.performClick()

        waitForText("Всего активных: 7")
        click("Я инициатор")
        waitForRows(2)
        listed("Не сканирует в папку")
        waitForText("#109")
    }

    // ── Rules ─────────────────────────────────────────────────────────────────

    /** A client sees all tasks of its own client (and no other), and creates tasks only for it. */
    @Test
    fun clientUserSeesAndCreatesOnlyForItsClient() {
        signIn("client")
        // All of АО Бета's active tasks, though none is on this user.
        waitForRows(1)
        listed("Полосы при цветной печати")

        compose.onNode(hasContentDescription("Создать задачу")).performClick()
        click("Заявка")
        shown("АО Бета")
        node("Все клиенты").assertDoesNotExist()
        click("Выбрать офис")
        waitForText("Выбор офиса")
        shown("Бета, офис")
        node("Альфа, главный офис").assertDoesNotExist()
    }

    /** Without the server: a refresh keeps the list and shows the error; so do the detail sheet and a comment that fails (its sheet stays open). */
    @Test
    fun unreachableServerShowsErrorsAndKeepsWhatWasShown() {
        signIn("tech")
        waitForRows(4)
        server.stop()
        val errors = { compose.onAllNodes(hasText("Failed to connect", substring = true)).fetchSemanticsNodes().size }
        compose.onNode(hasContentDescription("Обновить")).performClick()
        compose.waitUntil(10_000) { errors() == 1 }
        waitForRows(4)

        open("Подключить МФУ к сети")
        compose.waitUntil(10_000) { errors() == 2 }
        click("Добавить комментарий")
        type("Комментарий", "Печать проверена")
        click("Отправить")
        compose.waitUntil(10_000) { errors() == 3 }
        waitForText("Новый комментарий")
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** GETs [path] from the server as "tech" would. */
    private fun serverGet(path: String): String {
        val login = URL(server.url() + "oauth/token").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("client:secret".toByteArray()))
        login.outputStream.use { it.write("grant_type=password&username=tech&password=1234".toByteArray()) }
        val token = Regex("\"access_token\":\"([^\"]+)\"").find(login.inputStream.reader(Charsets.UTF_8).readText())!!.groupValues[1]
        val get = URL(server.url() + path).openConnection() as HttpURLConnection
        get.setRequestProperty("Authorization", "Bearer $token")
        return get.inputStream.reader(Charsets.UTF_8).readText()
    }

    /** Waits until the task list has [count] rows. */
    private fun waitForRows(count: Int) {
        compose.waitUntil(10_000) {
            val list = compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().firstOrNull()
            list?.config?.getOrElseNullable(SemanticsProperties.CollectionInfo) { null }?.rowCount == count
        }
    }

    /** Scrolls the task list to [text] (rows low in a lazy list are not composed). */
    private fun listed(text: String) = scrollTo(first = true, text)

    /** Scrolls the topmost sheet's list to [text]. */
    private fun shown(text: String) = scrollTo(first = false, text)

    private fun scrollTo(first: Boolean, text: String) {
        compose.waitUntil(10_000) {
            val lists = compose.onAllNodes(hasScrollToIndexAction())
            runCatching { (if (first) lists.onFirst() else lists.onLast()).performScrollToNode(hasText(text)) }.isSuccess
        }
    }

    /** Opens the task detail sheet from the list. */
    private fun open(header: String) {
        listed(header)
        click(header)
    }

    /** Clicks the clickable [text] on top: in the open sheet, not on the screen beneath it. */
    private fun pick(text: String) {
        waitForText(text)
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
    }
}
