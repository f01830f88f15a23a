/*
 * Bound service that computes one listing of the selected path during onBind rather than per
 * message. onBind reads the path and paging extras, falls back to the storage path when isSafePath
 * rejects the path, and reads the result of a SelectPathScanner. It serializes either a
 * loader-timeout or an OK response to JSON. The returned binder replies to every incoming message
 * with that same prepared bundle, so the data changes only when onBind runs again.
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
import album.FileListData
import album.ResponseData
import album.ResponseBase
import album.ResultCode2
import album.WebScannerResult
import app.web.WebFileHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.fileservice.utils.HansFreezeManager
import com.oplus.fileservice.filelist.scanner.SelectPathScanner

class FileSelectPathService : BaseService() {
    /**
     * Holds the scanner result from the last onBind; a null value there selects the timeout
     * response.
     */
    private var pathResult: WebScannerResult? = null

    override fun onCreate() {
        FileLogger.debugWithTag(TAG, "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        FileLogger.debugWithTag(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        FileLogger.debugWithTag(TAG, "onBind() getAction = ${intent.action} , getExtras =${intent.extras}")
        HansFreezeManager.instance.keepBackgroundRunning()
        // Unlike the other list services, this one does not read needThumbnail, and
        // SelectPathScanner does not receive it.
        intent.extras?.let {
            selectedPath = it.getString("filePath")
            pageNo = it.getInt("pageNo", 1)
            pageSize = it.getInt("pageSize", 50)
            sortOrder = it.getInt("sortOrder", 0)
        }

        FileLogger.debugWithTag(TAG, "selectedPath =$selectedPath, pageNo = $pageNo, pageSize = $pageSize, sortOrder =$sortOrder")
        val webFileHelper = WebFileHelper.INSTANCE
        // A path rejected by isSafePath falls back to getStoragePath(), which the !! below then
        // requires to be non-null.
        if(!webFileHelper.isSafePath(selectedPath)){
            selectedPath = getStoragePath()
        }
        val scanner = SelectPathScanner(
            selectedPath!!,
            sortOrder,
            pageNo,
            pageSize
        )
        // The result is read here, before any client message arrives; a null result is treated as
        // a loader timeout.
        pathResult = scanner.result
        // Despite its name, this bundle carries both the timeout payload and the success payload.
        val errorBundle = Bundle()
        val responseFactory = ResultCode2
        if (pathResult == null) {
            // The timeout reply reuses the loader-timeout code and description, with an empty
            // string as data.
            val responseLoaderTimeOut: ResponseData<String> =
                ResponseData(responseFactory.getLoaderTimeout().code, "", responseFactory.getLoaderTimeout().description)
            errorBundle.putString("data", gson.toJson(responseLoaderTimeOut))
        } else {
            // FileListData pairs the result's beans, page number and total with selectedPath,
            // which is the storage path when the requested path was rejected.
            val responseData: ResponseData<FileListData<ResponseBase>> =
                ResponseData(
                    responseFactory.getOk().code,
                    FileListData(
                        pathResult!!.webFileBeans,
                        pathResult!!.pageNo,
                        pathResult!!.total,
                        selectedPath!!
                    ),
                    responseFactory.getOk().description
                )

            errorBundle.putString("data", gson.toJson(responseData))
        }

        // Each message gets the same bundle; the scan is not repeated per message.
        return Messenger(Handler(Looper.getMainLooper()) { msg -> replyWithBundle(errorBundle, msg) }).binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        FileLogger.debugWithTag(TAG, "onUnbind")
        HansFreezeManager.instance.cancelFrozenDelay()
        return super.onUnbind(intent)
    }

    companion object {
        private const val TAG = "FileSelectPathService"
        /**
         * Wraps the bundle in a pooled Message for msg.replyTo, prints a RemoteException if the
         * client is gone, and returns true to mark the message as handled.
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
