/*
 * Turns the results of a file-detail action into UI: a details dialog, a not-found toast, or
 * closing the dialog. FileDetailBean carries the result from the background task to the dialog. It
 * holds the name, path, time, counts and sizes, plus a showing flag and a dismiss listener that
 * exist only in memory. The dialog controller is created on the first detail result and reused
 * after that. Configuration changes reach it after a delay on the base class handler.
 */
package com.velvatra.fileoperate.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Parcel
import android.os.Parcelable
import android.view.ContextThemeWrapper
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.ToastUtils
import data.RecycleFileWrapper
import app.fileaction2.BaseFileActionObserver

open class FileDetailObserver(context: ContextThemeWrapper, private val themeId: Int? = null) :
    BaseFileActionObserver(context) {

    companion object {
        private const val TAG = "BaseFileActionObserver"
    }

    /**
     * Null until the first showDetailDialog and never reset here, so a single dialog serves this
     * observer.
     */
    private var dialogController: FileDetailDialogController? = null

    @SuppressLint("ParcelCreator")
    data class FileDetailBean(var type: Int = 0) : Parcelable {
        var fileName: String? = null
        var filePath: String? = null
        /**
         * For recycle-bin entries this holds the origin path, and loadMediaIds queries labels by
         * it when the document provider is used.
         */
        var mediaInfo: String? = null
        var dateModified: Long = 0
        /**
         * Holds the recycle date, not a size, when bound from a RecycleFileWrapper.
         */
        var mediaSize: Long = 0
        var itemCount: Int = 0
        var folderCount: Int = 0
        var totalSize: Long = 0
        val mediaIds = ArrayList<Long>()
        val mediaNames = ArrayList<String?>()
        /**
         * While true, dismissing the dialog cancels the task; the task clears it on cancel.
         */
        var active: Boolean = true
        var dialogShowing: Boolean = false
        var useDocumentProvider = false
        var dismissListener: DialogInterface.OnDismissListener? = null

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side alone
         * shifts every later field.
         */
        constructor(parcel: Parcel) : this(parcel.readInt()) {
            useDocumentProvider = parcel.readByte() != 0.toByte()
            fileName = parcel.readString()
            filePath = parcel.readString()
            dateModified = parcel.readLong()
            mediaSize = parcel.readLong()
            mediaInfo = parcel.readString()
            active = parcel.readByte() != 0.toByte()
            itemCount = parcel.readInt()
            folderCount = parcel.readInt()
            totalSize = parcel.readLong()
        }

        fun bindFileInfo(fileBean: BaseFileBean?) {
            // A null bean leaves every field unchanged.
            fileBean?.let { bean ->
                dateModified = bean.dateModified
                fileName = bean.displayName
                filePath = bean.path
                // A zero timestamp falls back to the time read from the path, and to 0 if that
                // returns null.
                if (dateModified == 0L) {
                    FileLogger.debugWithTag(TAG, "mDateModified is 0")
                    dateModified = FileTimeUtil.getFileTimeMillis(filePath) ?: 0L
                }
                if (bean is RecycleFileWrapper) {
                    mediaSize = bean.recycleDate
                    mediaInfo = bean.originPath
                }
            }
        }

        fun hasMediaIds(): Boolean = mediaIds.isNotEmpty()

        fun clearDismissListener() {
            dismissListener = null
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            parcel.writeByte(if (useDocumentProvider) 1 else 0)
            parcel.writeString(fileName)
            parcel.writeString(filePath)
            parcel.writeLong(dateModified)
            parcel.writeLong(mediaSize)
            parcel.writeString(mediaInfo)
            parcel.writeByte(if (active) 1 else 0)
            parcel.writeInt(itemCount)
            parcel.writeInt(folderCount)
            parcel.writeLong(totalSize)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<FileDetailBean> {
            override fun createFromParcel(parcel: Parcel): FileDetailBean = FileDetailBean(parcel)
            override fun newArray(size: Int): Array<FileDetailBean?> = arrayOfNulls(size)
        }
    }

    fun showDetailDialog(context: Context, bean: FileDetailBean) {
        // The first call creates and shows the dialog; later calls only rebind the new bean into
        // it.
        if (dialogController == null) {
            FileDetailDialogController(context, themeId).also {
                dialogController = it
                it.createDialog()
            }
        }
        dialogController!!.bindDetail(bean)
    }

    // 0: details loaded, 1: file does not exist, -1000 / -1002: close the dialog
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        // Returns false only for the two close codes; 0, 1 and unknown codes return true.
        when (result.first) {
            0 -> {
                val data = result.second
                if (data is FileDetailBean) {
                    showDetailDialog(context, data)
                    // On first creation the dialog is already up; on later results this reopens
                    // the kept dialog.
                    dialogController?.showExistingDialog()
                }
            }
            1 -> {
                ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
            }
            -1000,
            -1002 -> {
                dialogController?.dismissDialog()
                return false
            }
        }
        return true
    }

    fun handleConfigChange(configuration: Configuration?) {
        configuration ?: return
        FileLogger.debugWithTag(TAG, "onConfigurationChanged")
        // The update runs 300 ms later, not at once.
        handler.postDelayed({
            dialogController?.updateForConfiguration(configuration)
        }, 300)
    }

    fun cancelPendingUpdate() {
        // Passing null drops every pending callback and message on this handler, not only the
        // configuration update.
        handler.removeCallbacksAndMessages(null)
    }

    override fun isShowing(): Boolean = super.isShowing() || dialogController?.isDialogShowing() == true
}
