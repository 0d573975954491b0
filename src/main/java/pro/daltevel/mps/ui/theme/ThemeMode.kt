package pro.daltevel.mps.ui.theme

/**
 * Тема приложения: как в системе, всегда светлая или всегда тёмная.
 */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
