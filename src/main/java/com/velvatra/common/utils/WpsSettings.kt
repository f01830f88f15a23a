package com.velvatra.common.utils

/** Whether documents get WPS previews: on unless the white list (WhiteListParser) turns it off. */
object WpsSettings {
    @Volatile
    private var closeWpsPreview = false

    @JvmStatic
    fun setCloseWpsPreview(close: Boolean) {
        closeWpsPreview = close
    }

    @JvmStatic
    fun isWpsPreviewAvailable(): Boolean = !closeWpsPreview
}
