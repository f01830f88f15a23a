// Stand-in for the responsive-UI library's window configuration: the fold status, the window size in
// dp, the orientation and the window type that follows from the width.
package com.garberex.responsiveui.config

data class UIConfig(
    val status: Status,
    val width: Int,
    val height: Int,
    val orientation: Int,
    val windowType: WindowType
) {
    enum class WindowType { SMALL, MEDIUM, LARGE }

    enum class Status { FOLD, UNFOLD, UNKNOWN }

    /** The window type. */
    fun d(): WindowType = windowType

    companion object {
        /** The window type for a window [widthDp] wide: small below 600dp, medium below 840dp. */
        fun windowTypeOf(widthDp: Int): WindowType = when {
            widthDp < 600 -> WindowType.SMALL
            widthDp < 840 -> WindowType.MEDIUM
            else -> WindowType.LARGE
        }
    }
}
