package app.fold

/**
 * The screen orientation changed (a Configuration.ORIENTATION_* value).
 */
data class OrientationEvent(val orientation: Int) : FoldConfig

/**
 * The layout direction changed (a View.LAYOUT_DIRECTION_* value).
 */
data class LayoutDirectionEvent(val layoutDirection: Int) : FoldConfig

/**
 * The dark-theme level changed.
 */
data class DarkThemeEvent(val darkModeStyle: Int) : FoldConfig
