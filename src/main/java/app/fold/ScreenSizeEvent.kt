package app.fold

import screen.ScreenSizeInfo

/**
 * The window size changed; the size is in dp.
 */
data class ScreenSizeEvent(val screenSize: ScreenSizeInfo) : FoldConfig
