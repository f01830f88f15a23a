/*
 * Bound service that lists one directory page by page over a Messenger binder. onBind reads the
 * path and paging extras and replaces a path that isSafePath rejects with the storage path. It
 * then either returns a binder that answers every message with a gzipped sort-error response, or
 * wraps a FilePathScanner in a FileListServiceHandler.
 */
package com.oplus.fileservice.filelist

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import album.ResultCode2
import app.web.GzipUtils
import app.web.WebFileHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.fileservice.utils.HansFreezeManager
import com.oplus.fileservice.filelist.scanner.FilePathScanner

class FilePathListsService : BaseService() {
    /**
     * Set only on the success branch of onBind; unlike in CategoryFilesService, onUnbind does not
     * clear it.
     */
    var handler: FileListServiceHandler? = null

    override fun onCreate() {
        FileLogger.debugWithTag(TAG, "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        FileLogger.debugWithTag(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        FileLogger.debugWithTag(TAG, "onBind() getAction = ${intent.action} , getExtras =${intent.extras}")
        HansFreezeManager.instance.keepBackgroundRunning()
        intent.extras?.let {
            // getString without a default yields null for a missing key, and that value then goes
            // through the isSafePath check below.
            selectedPath = it.getString("filePath")
            pageNo = it.getInt("pageNo", 1)
            pageSize = it.getInt("pageSize", 50)
            sortOrder = it.getInt("sortOrder", 0)
            needThumbnail = it.getBoolean("needThumbnail", true)
        }

        FileLogger.debugWithTag(TAG, "selectedPath =$selectedPath, pageNo = $pageNo, pageSize = $pageSize, sortOrder =$sortOrder needThumbnail:$needThumbnail")
        val webFileHelper = WebFileHelper.INSTANCE
        // A path rejected by isSafePath is replaced by getStoragePath(), so the !! below relies on
        // getStoragePath() being non-null.
        if(!webFileHelper.isSafePath(selectedPath)){
            selectedPath = getStoragePath()
        }
        val errorBundle = Bundle()
        val responseFactory =
            ResultCode2
        if (!webFileHelper.isViewableType(sortOrder)) {
            val responseError = responseFactory.fileSortErrorResponse
            var data = gson.toJson(responseError)
            // The error JSON is sent gzip-compressed as a byte array under data; if gzip returns
            // null, the bundle carries no data key at all.
            var gZipByte = GzipUtils.gzip(data)
            FileLogger.debugWithTag(TAG, "gZipByte  size =${gZipByte?.size}}")
            // Above 1048576 compressed bytes, the payload is replaced by resultTooLargeResponse
            // and compressed again.
            if (gZipByte != null && gZipByte.size > 1048576) {
                data = gson.toJson(responseFactory.resultTooLargeResponse)
                gZipByte = GzipUtils.gzip(data)
            }
            gZipByte?.let { errorBundle.putByteArray("data", it) }
            // This Handler runs on the main looper and sends the same prepared errorBundle for
            // every message it receives.
            return Messenger(Handler(Looper.getMainLooper()) { msg -> replyWithBundle(errorBundle, msg) }).binder
        } else {
            val scanType = FilePathScanner(selectedPath!!, sortOrder, pageNo, pageSize, needThumbnail)
            handler = FileListServiceHandler(scanType)
            return Messenger(handler).binder
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        FileLogger.debugWithTag(TAG, "onUnbind")
        HansFreezeManager.instance.cancelFrozenDelay()
        return super.onUnbind(intent)
    }

    companion object {
        private const val TAG = "FilePathListsService"
        /**
         * Sends the bundle in a pooled Message to msg.replyTo, prints any RemoteException, and
         * returns true so the Handler treats the message as handled.
         */
        private fun replyWithBundle(bundle: Bundle, msg: Message):Boolean{
            val message = Message.obtain().apply {
                this.data = bundle
            }
            try {
                msg.replyTo.send(message)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            return true
        }

    }
}
