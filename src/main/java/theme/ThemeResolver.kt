package theme

/**
 * The theme a page opened by another app takes for the colour mode the caller asks for. The app
 * has one day/night theme, so every mode (-1 follow the system, 2 dark) resolves to it and the
 * system's night setting picks the colours.
 */
object ThemeResolver {
    @JvmStatic
    fun getThemeRes(colorThemeMode: Int): Int = R.style.AppNoTitleTheme
}
