package pro.daltevel.mps.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns a server timestamp ("yyyy-MM-dd HH:mm:ss.SSS") into "dd.MM.yyyy HH:mm". A value that does
 * not parse is returned as it is; null gives "".
 */
fun formatTaskDate(date: String?): String {
    if (date == null) return ""
    return try {
        val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(date) ?: return date
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(parsed)
    } catch (_: Exception) {
        date
    }
}
