/*
 * Decides WPS preview and thumbnail support from the non-experimental build check and the snapshot
 * state.
 */
package com.velvatra.common.utils

import app.compat2.FeatureCompat
import com.velvatra.thumbnail.doc.wps.WpsSnapShot

object WpsManager {
    val isSupportWps: Boolean by lazy {
        !FeatureCompat.isExpVersion()
    }

    private var closeWpsPreview = false

    fun setCloseWpsPreview(close: Boolean) {
        Logger.i("Utils","setCloseWpsPreview $close")
        closeWpsPreview = close
    }

    //支持wps预览
    val isSupportWpsPreview: Boolean by lazy {
        // Computed on first read, so setCloseWpsPreview only has an effect when it is called
        // before that.
        isSupportWps && !closeWpsPreview
    }

    //支持wps缩略图
    val isSupportWpsThumbnail: Boolean by lazy {
        //snapshot未初始化且支持快照时才支持
        isSupportWps && !WpsSnapShot.isInitialized && WpsSnapShot.getInstance().isSnapShotSupported()
    }

    fun isWpsAvailable(): Boolean {
        return WpsSnapShot.getInstance().isVersionNameAbove("13.12.0", "cn.norvavio.moffice_eng")
    }

    fun setSnapShotEnabled(enable: Boolean) {
        // If set true before isSupportWpsThumbnail is first read, that flag becomes false.
        WpsSnapShot.isInitialized = enable
    }
}
