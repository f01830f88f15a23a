/*
 * Bound service that hands out a Messenger binder serving one paged file listing for the category
 * chosen by the binding intent. onBind copies the category, page, sort and thumbnail extras into
 * fields and validates sortOrder. If validation fails, every message is answered with a sort-error
 * bundle. Otherwise onBind builds a ScanTask through createScanner and gives it to a
 * FileListServiceHandler. The scanner is kept in a field so that onDestroy can reset it, and
 * onUnbind drops the handler.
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
import album.ResponseData
import album.ResultCode2
import app.web.WebFileHelper
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.fileservice.utils.HansFreezeManager
import com.velvatra.common.utils.Injector
import com.oplus.fileservice.filelist.scanner.AlbumSetScanner
import com.oplus.fileservice.filelist.scanner.ApkFilesScanner
import com.oplus.fileservice.filelist.scanner.ApkFilesScanner2
import com.oplus.fileservice.filelist.scanner.AudioFilesScanner
import com.oplus.fileservice.filelist.scanner.CompressFileScanner
import com.oplus.fileservice.filelist.scanner.FilePathScanner
import com.oplus.fileservice.filelist.scanner.RecentFilesScanner
import com.oplus.fileservice.filelist.scanner.RecycleBinScanner
import com.oplus.fileservice.filelist.scanner.ScanTask
import com.oplus.fileservice.filelist.scanner.SuperAppScanner
import category.obtainCategoryItem
import filemanager.category.FileCategoryProvider
import filemanager.category.CategoryItem

class CategoryFilesService : BaseService() {
    private var handler: FileListServiceHandler? = null
    private var scanner: ScanTask? = null
    /**
     * Defaults to 1 when the intent carries no extras, and createScanner maps 1 to
     * RecentFilesScanner.
     */
    private var categoryId = 1
    /**
     * Only read in createScanner's fallback branch, where it is passed to obtainCategoryItem
     * together with the id.
     */
    private var categoryName = ""
    /**
     * Set in onCreate; onUnbind logs the milliseconds elapsed since then.
     */
    private var startTime = 0L

    /**
     * Resolved through Injector on first use and may be null, in which case ids that createScanner
     * does not match get no new scanner.
     */
    private val superApp: FileCategoryProvider? by lazy {
        Injector.injectFactory<FileCategoryProvider>()
    }

    override fun onCreate() {
        super.onCreate()
        FileLogger.debugWithTag(TAG, "onCreate()")
        startTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debugWithTag(TAG, "onDestroy()")
        // Resets the last scanner that createScanner built; nothing happens if none was built.
        scanner?.reset()
    }

    override fun onBind(intent: Intent): IBinder {
        FileLogger.debugWithTag(TAG, "onBind() getAction = ${intent.action} , getExtras =${intent.extras}")
        HansFreezeManager.instance.keepBackgroundRunning()
        // Missing keys fall back to the defaults given here, so a bind with only categoryId=3
        // lists page 1 of 50 items with sortOrder 0 and thumbnails on; with no extras at all,
        // every field keeps its current value.
        intent.extras?.let {
            categoryId = it.getInt("categoryId", 1)
            pageNo = it.getInt("pageNo", 1)
            pageSize = it.getInt("pageSize", 50)
            sortOrder = it.getInt("sortOrder", 0)
            categoryName = it.getString("categoryName", "")
            needThumbnail = it.getBoolean("needThumbnail", true)
        }

        FileLogger.debugWithTag(TAG, "mCategoryId =$categoryId, categoryName=$categoryName" +
                ", pageNo = $pageNo, pageSize = $pageSize, sortOrder =$sortOrder isNeedThumbnail=$needThumbnail")
        // Category 1001 validates its sort order with a different check than the other categories
        val errorBundle : Bundle? = if (categoryId == 1001) {
            if (!WebFileHelper.INSTANCE.isOpenableType(sortOrder)) {
                createCategoryBundle()
            } else {
                null
            }
        } else {
            if (!WebFileHelper.INSTANCE.isViewableType(sortOrder)) {
                createCategoryBundle()
            } else {
                null
            }
        }

        // When validation failed, the returned binder never scans: a main-looper Handler replies
        // to each incoming message with the same error bundle.
        errorBundle?.let {
            return Messenger(Handler(Looper.getMainLooper()) { msg -> replyWithBundle(it, msg) }).binder
        }

        // createScanner can return null for an unmatched id, and that value is passed to
        // FileListServiceHandler as it is.
        handler = FileListServiceHandler(createScanner(categoryId))
        return Messenger(handler).binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        handler = null
        FileLogger.debugWithTag(TAG, "onUnbind() RunningTime = ${System.currentTimeMillis() - startTime}")
        HansFreezeManager.instance.cancelFrozenDelay()
        // Returning false tells Android not to call onRebind when clients bind again.
        return false
    }

    /**
     * Maps the category id to a scanner, stores it in the scanner field and returns it. Each
     * branch reads the paging, sort and thumbnail fields, so it must run after onBind has read the
     * extras. Ids 2 and 4 share AudioFilesScanner, which also receives the id.
     */
    private fun createScanner(fileFilterType: Int): ScanTask? {
        when (fileFilterType) {
            1 -> scanner = RecentFilesScanner(pageNo, pageSize, needThumbnail)
            2049 -> scanner = AlbumSetScanner(pageNo, pageSize, needThumbnail)
            2, 4 -> scanner = AudioFilesScanner(
                pageNo,
                pageSize,
                sortOrder,
                fileFilterType,
                needThumbnail
            )
            3 -> scanner = ApkFilesScanner2(pageNo, pageSize, sortOrder)
            16 -> scanner = ApkFilesScanner(pageNo, pageSize, sortOrder, needThumbnail)
            32 -> scanner = CompressFileScanner(pageNo, pageSize, sortOrder)
            1001 -> scanner = RecycleBinScanner(pageNo, pageSize, sortOrder, needThumbnail)
            // getStoragePath() must be non-null here; the !! throws otherwise.
            2048 -> scanner = FilePathScanner(getStoragePath()!!, sortOrder, pageNo, pageSize, needThumbnail)
            else -> {
                // Any other id is looked up among the provider's CategoryItem entries by id and
                // categoryName; if the provider, the list or the item is null, the scanner field
                // keeps whatever value it already had.
                superApp?.getCategoryList(MyApplication.context)?.filterIsInstance<CategoryItem>()?.let {
                    val categoryItem = obtainCategoryItem(it, fileFilterType, categoryName)
                    FileLogger.debugWithTag(TAG, "getScanner -> obtainSuperScanner -> categoryItem = $categoryItem")
                    categoryItem?.let { item ->
                        val excludeSubFileType = if (item.type == 64) {
                            2
                        } else {
                            0
                        }
                        // The chosen item's filePaths must be non-null, or the !! throws inside
                        // onBind.
                        scanner = SuperAppScanner(item.filePaths!!, excludeSubFileType, sortOrder, pageNo, pageSize, needThumbnail)
                    }
                }
            }

        }
        return scanner
    }

    companion object {
        private const val TAG = "CategoryFilesService"
    }

    /**
     * Builds the reply for a rejected sortOrder: fileSortErrorResponse serialized by gson and
     * stored as a String under the key data, unlike FilePathListsService, which sends gzip bytes.
     */
    private fun createCategoryBundle() : Bundle {
        val categoryBundle = Bundle()
        val responseData: ResponseData<Unit> =
            ResultCode2.fileSortErrorResponse
        categoryBundle.putString("data", gson.toJson(responseData))

        return categoryBundle
    }

    /**
     * Callback for the error binder. It wraps the bundle in a pooled Message and sends it to the
     * sender's replyTo Messenger. A RemoteException, raised when the client is gone, is only
     * printed, and returning true marks the message as handled.
     */
    private fun replyWithBundle(bundle: Bundle, msg: Message): Boolean{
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
