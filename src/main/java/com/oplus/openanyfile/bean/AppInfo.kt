/*
 * Carries one app's display data, priority and check state, plus whether it is shown as installed,
 * not installed or hidden.
 */
package com.oplus.openanyfile.bean

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class AppInfo(
    val appName: String?,
    var appIcon: Drawable? = null,
    val pkgName: String = "",
    val fileFormat: String = "",
    var priority: Int = 0,
    var isChecked: Boolean = false,
    var isShowRecommend: Boolean = false,
    var showType: Int = TYPE_GONE
) {
    /**
     * The default TYPE_GONE and TYPE_UNINSTALL both give false.
     */
    fun hasInstalled(): Boolean {
        return TYPE_INSTALLED == showType
    }

    companion object {
        const val TYPE_GONE = 0
        const val TYPE_INSTALLED = 1
        const val TYPE_UNINSTALL = 2
    }
}
