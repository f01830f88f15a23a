package com.velvatra.thumbnail.doc.wps

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import appcontext.ContextProvider
import cn.norvavio.moffice.a_2
import cn.norvavio.moffice.b_2
import thumbnail.ThumbnailCallback

internal class SnapShotCallback(
    private val callback: ThumbnailCallback,
    private val request: a_2?,
) : b_2.b_3 {

    override fun a(inputUri: String?, errorMsg: String?, bm: Bitmap?) {
        // do nothing
    }

    /**
     * Failure or success, the grant made in requestSnapShot is revoked after the caller is
     * notified.
     */
    override fun b(uri: Uri?, outUri: Uri?, bm: Bitmap?) {
        // 如果outUri正确，回调给App，否则回调onLoadFailed
        if (outUri != null) {
            callback.onLoadSucceeded(outUri)
        } else {
            callback.onLoadFailed(Exception("Get snapshot failed by wps service"))
        }
        // 回调后，撤销授予的URI读取权限
        ContextProvider.context?.apply {
            // requestSnapShot always passes a non-null request, so the !! holds on that path.
            revokeUriPermission(request!!.b(), Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
