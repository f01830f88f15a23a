/*
 * A bound service that pages through album images and videos for a client over a Messenger. onBind
 * copies paging, sort and thumbnail extras into the BaseService fields, then builds an
 * AlbumFilesScanner from them and wraps it in a FileListServiceHandler whose binder is returned.
 * Binding asks HansFreezeManager to keep the process running in the background, and unbinding
 * cancels its delayed freeze.
 */
package com.oplus.fileservice.filelist

import com.oplus.fileservice.utils.HansFreezeManager
import android.content.Intent
import android.os.IBinder
import android.os.Messenger
import com.oplus.fileservice.filelist.scanner.AlbumFilesScanner

/**
 * 图片以及视频功能的服务
 */
class AlbumFilesService : BaseService() {

    companion object {
        private const val TAG = "AlbumFilesService"
    }

    private lateinit var mHandler: FileListServiceHandler

    override fun onCreate() {
        super.onCreate()
        com.velvatra.common.utils.Logger2.debugWithTag(TAG, "onCreate()")
    }

    override fun onBind(intent: Intent): IBinder {
        com.velvatra.common.utils.Logger2.debugWithTag(
            TAG, "onBind() getAction = ${intent.action} , getExtras =${intent.extras}"
        )
        HansFreezeManager.instance.keepBackgroundRunning()

        // With no extras bundle at all, the fields keep their current values: page 1, size 50,
        // sort 0 and thumbnails on, unless an earlier bind changed them. A missing key falls back
        // to these same defaults.
        intent.extras?.apply {
            pageNo = getInt("pageNo", 1)
            pageSize = getInt("pageSize", 50)
            sortOrder = getInt("sortOrder", 0)
            needThumbnail = getBoolean("needThumbnail", true)
        }

        com.velvatra.common.utils.Logger2.debugWithTag(
            TAG,
            "mPageNo = $pageNo, mPageSize = $pageSize, mSortOrder =$sortOrder isNeedThumbnail:$needThumbnail"
        )

        val albumFilesScanner: AlbumFilesScanner =
            AlbumFilesScanner(pageNo, pageSize, sortOrder, needThumbnail)
        // Each bind creates a fresh scanner and handler and replaces the previous mHandler, so the
        // returned binder reflects only this intent's parameters.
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
