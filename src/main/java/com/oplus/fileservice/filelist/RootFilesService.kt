/*
 * Answers bound clients over a Messenger with a JSON list of root entries and their item counts.
 * onBind returns a Messenger whose main-looper Handler passes each message to handleMessage.
 * handleMessage builds the list on a background coroutine and replies to the sender's replyTo
 * Messenger. loadFileList adds entries in a fixed order: all files, recent files, built-in
 * categories, provider categories, then the recycle bin on pre-Android 10 devices, whose
 * callback-based size query is turned into a suspension.
 */
package com.oplus.fileservice.filelist

import album.ResponseData
import album.ResultCode2
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import filemanager.category.FileCategoryProvider
import filemanager.category.CategoryItem
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.fileservice.utils.HansFreezeManager
import com.velvatra.common.utils.LazyResolver
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.oplus.filemanager.main.ui.category.MainCategoryHelper
import app.compat2.FeatureCompat
import app.fileaction.FileActionProvider
import app.fileaction.ResultListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class RootFilesService : Service() {

    companion object {}

    private val categoryHelper: MainCategoryHelper by lazy { MainCategoryHelper() }

    private val gson = Gson()

    private val superApp: FileCategoryProvider? by lazy { LazyResolver.injectFactory<FileCategoryProvider>() }

    /**
     * Gson serializes the private fields under the given keys; count stays -1 for entries without
     * a count, such as all files and recent files.
     */
    data class RootFile(
        @SerializedName("id")
        private val id: Int,
        @SerializedName("name")
        private val name: String,
        @SerializedName("pkgName")
        private var pkgName: String = "",
        @SerializedName("count")
        private var count: Long = -1
    )

    private suspend fun loadFileList(): ArrayList<RootFile> {

        val result = arrayListOf<RootFile>()

        // Fixed ids of the "all files" and "recent files" entries
        result.add(RootFile(2049, this.getString(FileManagerStringIds.all_file)))

        result.add(
            RootFile(
                2048,
                this.getString(FileManagerStringIds.recently_file),
            )
        )

        val names = MyApplication.context.resources.getStringArray(ArrayResourceIds.category_activity_title_new)
        /**
         * Only indexes 0 to 5 are read, so the title array needs at least six items; a null
         * provider or null icon resource adds no entry, and the icon resource id serves as both
         * the entry id and the counting key.
         */
        for (i in 0..<6) {
            superApp?.getIconResForType(i)
                ?.let { resId -> result.add(RootFile(resId, names[i], count = categoryHelper.countByCategory(resId, false))) }
        }

        /**
         * The item type becomes the id and the count covers all its file paths; items that are not
         * CategoryItem are skipped.
         */
        superApp?.getCategoryList(MyApplication.context)?.filterIsInstance<CategoryItem>()?.forEach() {
            result.add(RootFile(it.itemType.toInt(), it.name, it.packageName, categoryHelper.countByPathArray(it.filePaths, false)))
        }

        if (!FeatureCompat.isAndroid10Plus()) {
            loadRecycleBinSize(result)
        }
        return result
    }


    /**
     * Suspends until the listener fires, so the caller continues only after the recycle bin entry
     * is added; without a provider it adds nothing and returns at once.
     */
    private suspend fun loadRecycleBinSize(result: ArrayList<RootFile>) {
        val delegate = LazyResolver.injectFactory<FileActionProvider>() ?: return
        suspendCancellableCoroutine { continuation ->
            delegate?.resolveFileName("RootFilesService", null, object : ResultListener {

                override fun onResult(size: Pair<Any?, Any?>) {
                    (FileLogger.debugWithTag("RootFilesService", "onTotalSizeReturn  $size"))
                    result.add(
                        RootFile(
                            1001,
                            resources.getString(FileManagerStringIds.text_recycle_bin),
                            count = (size.second as Number).toLong()
                        )
                    )
                    // The entry is added before resuming so the caller's list already holds it.
                    continuation.resume(Unit)
                }
            })
        }
    }

    private fun handleMessage(msg: Message): Boolean {
        val bundle = Bundle()
        // The message is recycled after dispatch, so read its fields now
        val what = msg.what
        val replyTo = msg.replyTo
        // Handler messages arrive on the main thread, so the work moves to Default and the list is
        // built on IO.
        GlobalScope.launch(Dispatchers.Default) {
            val results = withContext(Dispatchers.IO) { loadFileList() }
            bundle.putString(
                "data",
                gson.toJson(
                    ResponseData(
                        ResultCode2.getOk().code,
                        results,
                        ResultCode2.getOk().description
                    )
                )
            )
            // The reply carries the request's what so the client can match it.
            val replyMsg = Message.obtain().apply {
                this.what = what
                data = bundle
            }
            try {
                FileLogger.debugWithTag("RootFilesService", "replyMsg -> ${replyMsg.data}")
                // With no replyTo the result is dropped; a RemoteException from a departed client
                // is only printed.
                replyTo?.send(replyMsg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        // True marks the message as handled, even though the reply is sent later.
        return true
    }

    override fun onBind(intent: Intent?): IBinder {
        FileLogger.debugWithTag(
            "RootFilesService",
            "onBind() getAction = ${intent?.action} , getExtras =${intent?.extras}"
        )
        HansFreezeManager.instance.keepBackgroundRunning()
        val messenger = Messenger(Handler(Looper.getMainLooper()) { message -> this.handleMessage(message) })
        return messenger.binder

    }

    override fun onCreate() {
        FileLogger.debugWithTag("RootFilesService", "onCreate()")
        super.onCreate()
    }

    override fun onDestroy() {
        FileLogger.debugWithTag("RootFilesService", "onDestroy")
        super.onDestroy()
    }


    override fun onUnbind(intent: Intent?): Boolean {
        FileLogger.debugWithTag("RootFilesService", "onUnbid")
        HansFreezeManager.instance.cancelFrozenDelay()
        return super.onUnbind(intent)
    }
}
