/*
 * Runs a one-time background scan over items handed in through addData, then passes the result to
 * a listener on the main thread. The constructor initialises the SDK manager with the context, and
 * a subclass supplies scanData. addData has to succeed before the task runs, or the scan is
 * skipped. The listener is cleared after it is notified or when the task is cancelled.
 */
package com.oplus.dropdrag.dragdrop

import android.content.Context
import android.os.AsyncTask
import androidx.annotation.Keep
import com.oplus.dropdrag.DragDropSdkManager
import com.oplus.dropdrag.SdkLogger2

/**
 * 拖拽扫描类抽象类
 */
@Keep
abstract class DragDropScanner(
    context: Context,
    var mScannerListener: DragScannerListener?
) : AsyncTask<Void, Int, DragScanResult?>() {
    var mDataList: ArrayList<Any?>? = null
    override fun doInBackground(vararg params: Void?): DragScanResult? {
        // When no data was added, scanData is not called and the listener receives null.
        return mDataList?.let { scanData() }
    }

    companion object {
        private const val TAG = "DragDropScanner"
    }

    init {
        DragDropSdkManager.init(context)
    }

    abstract fun scanData(): DragScanResult?


    override fun onPostExecute(result: DragScanResult?) {
        mScannerListener?.onDragScanFinished(result)
        mScannerListener = null
    }

    override fun onCancelled() {
        mScannerListener = null
    }

    /**
     * 添加要处理的数据
     */
    fun addData(paths: List<Any?>?): Boolean {
        // A scanner accepts only one data list, so any later call is refused.
        if (mDataList != null) {
            SdkLogger2.logWarning(TAG, "addPaths already add a task")
            return false
        }
        paths?.let {
            // A null or empty list leaves the scanner without data and returns false.
            if (it.isNotEmpty()) {
                // The list is copied, so later changes to the caller's list do not reach the scan.
                mDataList = arrayListOf<Any?>().apply {
                    addAll(it)
                }
                return true
            }
        }
        SdkLogger2.logDebug(TAG, "addData INVALID PARAMETER")
        return false
    }
}
