/*
 * A bound service that lists the images and videos of a single bucket over a Messenger. onBind
 * reads the bucket key and paging extras and builds an AlbumScanner from the bucket key, page
 * number, page size and thumbnail flag. That scanner goes into a FileListServiceHandler whose
 * binder the client messages. As in AlbumFilesService, bind keeps the process running through
 * HansFreezeManager and unbind cancels its delayed freeze.
 */
package com.oplus.fileservice.filelist

import com.oplus.fileservice.utils.HansFreezeManager
import android.content.Intent
import android.os.IBinder
import android.os.Messenger
import com.oplus.fileservice.filelist.scanner.AlbumScanner

/**
 * bucket下图片视频的服务
 */
class AlbumSetFilesService : BaseService() {

    companion object {
        private const val TAG = "AlbumSetFilesService"
    }

    private lateinit var  mHandler: FileListServiceHandler

    /**
     * Set only in onBind; it keeps its previous value when an intent carries no extras.
     */
    private var bucketKey = ""

    override fun onCreate() {
        com.velvatra.common.utils.Logger2.debugWithTag(TAG, "onCreate")
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder {
        com.velvatra.common.utils.Logger2.debugWithTag(
            TAG, "onBind -> action = ${intent.action} ; extras = ${intent.extras}"
        )
        HansFreezeManager.instance.keepBackgroundRunning()

        intent.extras?.apply {
            bucketKey = (getString("bucketKey", ""))
            pageNo = getInt("pageNo", 1)
            pageSize = getInt("pageSize", 50)
            sortOrder = getInt("sortOrder", 0)
            needThumbnail = getBoolean("needThumbnail", true)
        }

        com.velvatra.common.utils.Logger2.debugWithTag(
            TAG,
            "Request params: [bucketKey: $bucketKey ; pageNo: $pageNo ; pageSize: $pageSize; isNeedThumbnail:$needThumbnail]"
        )

        // sortOrder is read and logged above, but the scanner's constructor takes only the bucket
        // key, page number, page size and thumbnail flag.
        val albumFilesScanner =
            AlbumScanner(bucketKey, pageNo, pageSize, needThumbnail)
        mHandler = FileListServiceHandler(
            albumFilesScanner
        )
        return Messenger(mHandler).binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        com.velvatra.common.utils.Logger2.debugWithTag(TAG, "onUnbind")
        HansFreezeManager.instance.cancelFrozenDelay()
        return super.onUnbind(intent)
    }
}
