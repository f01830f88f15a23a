/*
 * Connects a snapshot task's callbacks to an IDocThumbnailCallback. Path results are ignored, and
 * a URI result passes outUri on, or a failure when it is null. In both cases it then revokes the
 * read permission granted on the request's uri.
 */
package com.velvatra.thumbnail.doc.wps

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import app.snapshot.SnapshotParams
import app.snapshot.SnapshotTask
import com.velvatra.common.MyApplication
import com.velvatra.thumbnail.doc.IDocThumbnailCallback

internal class SnapShotCallback(
    private val callback: IDocThumbnailCallback,
    private val request: SnapshotParams?,
) : SnapshotTask.SnapshotCallback {

    override fun onPathLoaded(inputUri: String?, errorMsg: String?, bm: Bitmap?) {
        // do nothing
    }

    override fun onUriLoaded(uri: Uri?, outUri: Uri?, bm: Bitmap?) {
        // 如果outUri正确，回调给App，否则回调onLoadFailed
        if (outUri != null) {
            callback.onDataReady(outUri)
        } else {
            callback.onLoadFailed(Exception("Get snapshot failed by wps service"))
        }
        // 回调后，撤销授予的URI读取权限
        MyApplication.appContext.apply {
            // Requires a non-null request; WpsSnapShot.requestSnapShot always passes the params it
            // granted permission on.
            revokeUriPermission(request!!.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
