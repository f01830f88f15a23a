/*
 * Sends a request to open the image viewer to the "CategoryAlbum" component, passing the activity,
 * uri, path and type in that order. When the component is absent, the call is skipped without
 * notice. Whether it exists is checked once, on first use, and then reused.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.net.Uri
import com.inno.ostitch.OsStitchHelper
import stitch.ActionRequest.ActionRequestBuilder

object CategoryAlbumAction {
    /**
     * 打开图片浏览器
     */
    fun openAlbum(activity: Activity, uri: Uri?, path: String?, type: String?) {
        if (isComponentAvailable()) {
            ActionRequestBuilder(
                "CategoryAlbum", "startAlbumActivity"
            )
                .param(activity, uri, path, type).build()
                .execute<Void>()
        }
    }

    /**
     * 组件是否存在
     */
    fun isComponentAvailable(): Boolean {
        return mHasComponent
    }

    private val mHasComponent by lazy { OsStitchHelper.hasComponent("CategoryAlbum") }
}
