/*
 * Lists the supported consumable colors, each with a raw code, a Russian label and a swatch color,
 * and maps raw codes back to entries.
 */
package pro.daltevel.mps.data.model

/**
 * Цвет расходника.
 */
enum class CartridgeColor(
    /** Raw-код цвета. */
    val raw: String,
    /** Локализованное название. */
    val displayName: String,
    /** Цвет для отображения. */
    val composeColor: androidx.compose.ui.graphics.Color,
) {
    BLACK("BLACK", "Чёрный", androidx.compose.ui.graphics.Color(0xFF212121)),
    CYAN("CYAN", "Голубой", androidx.compose.ui.graphics.Color(0xFF00BCD4)),
    MAGENTA("MAGENTA", "Пурпурный", androidx.compose.ui.graphics.Color(0xFFE91E63)),
    YELLOW("YELLOW", "Жёлтый", androidx.compose.ui.graphics.Color(0xFFFFEB3B)),
    /**
     * Several entries reuse the same swatch (LIGHT_BLUE with CYAN, LIGHT_MAGENTA with MAGENTA, all
     * three black variants), so composeColor cannot tell entries apart.
     */
    LIGHT_BLUE("LIGHT_BLUE", "Светло-голубой", androidx.compose.ui.graphics.Color(0xFF00BCD4)),
    LIGHT_MAGENTA("LIGHT_MAGENTA", "Светло-пурпурный", androidx.compose.ui.graphics.Color(0xFFE91E63)),
    BLACK_MATT("BLACK_MATT", "Чёрный матовый", androidx.compose.ui.graphics.Color(0xFF212121)),
    BLACK_PHOTO("BLACK_PHOTO", "Чёрный фото", androidx.compose.ui.graphics.Color(0xFF212121)),
    GRAY("GRAY", "Серый", androidx.compose.ui.graphics.Color(0xFF9E9E9E)),
    OTHER("OTHER", "Другой", androidx.compose.ui.graphics.Color(0xFF757575)),
    ;

    companion object {
        /**
         * The match is exact and case-sensitive; null or an unknown code gives null rather than
         * OTHER.
         */
        fun fromRaw(raw: String?): CartridgeColor? = entries.firstOrNull { it.raw == raw }
    }
}
