/*
 * Provides a base for recycle-bin AsyncTask operations that report to an optional listener and
 * toggle the global changing-model flag. onPreExecute calls onStart and sets the flag, and
 * onProgressUpdate forwards progress. onPostExecute passes getFileLists and the result to the
 * listener, drops the listener and clears the flag. The target is held only through a
 * WeakReference, which onDestroy clears before releasing the listener. recordDuration reports how
 * many days an item stayed in the bin.
 */
package com.velvatra.recyclebin.operation

import android.net.Uri
import android.os.AsyncTask
import app.base.BaseFileBean
import android.text.format.DateUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.TrackingUtils
import java.lang.ref.WeakReference
import kotlin.math.ceil

abstract class BaseOperation<WeakTarget>(target: WeakTarget?, listener: OperationListener?) :
    AsyncTask<Void?, Int?, BaseOperation.OperationResult>(), BaseLifeController {
    protected var mListener: OperationListener? = listener

    val activityRef: WeakReference<WeakTarget?> = WeakReference<WeakTarget?>(target)

    abstract fun getFileLists(): FileLists?

    override fun onPostExecute(result: OperationResult) {
        if (mListener != null) {
            // getFileLists is called only at finish, so a subclass returns the items it actually
            // handled.
            mListener!!.onFinished(getFileLists(), result)
        }
        this.mListener = null
        FileManagerUtils.setChangingModel(false)
    }

    override fun onProgressUpdate(vararg integers: Int?) {
        super.onProgressUpdate(*integers)
        if (mListener != null) {
            // Only the first value passed to publishProgress reaches the listener.
            mListener!!.onProgress(integers[0])
        }
    }

    override fun onDestroy() {
        activityRef.clear()
        // Only listeners that also implement the recyclebin listener interface get release called;
        // other listeners are just dropped.
        if (mListener != null && mListener is app.recyclebin.listener.OperationListener) {
            (mListener as app.recyclebin.listener.OperationListener).release()
        }
        this.mListener = null
    }

    interface OperationListener {
        fun onStart()
        fun onProgress(progress: Int?)
        fun onFinished(result: FileLists?, operationResult: OperationResult)
    }

    /**
     * The items of an operation: uris, paths or file beans, whichever it was given.
     */
    open class FileLists(
        val firstList: ArrayList<Uri>?,
        val secondList: ArrayList<String>?,
        val thirdList: ArrayList<BaseFileBean>?
    ) {
        constructor(list: ArrayList<BaseFileBean>?) : this(null, null, list)
    }

    class OperationResult(val totalCount: Int, val failedCount: Int, val statusCode: Int) {
        override fun toString(): String {
            return "[" + "totalCount: " + totalCount + ", " + " failedCount: " + failedCount + ", " +
                    "statusCode: " + statusCode +
                    "]"
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
        if (mListener != null) {
            mListener!!.onStart()
        }
        FileManagerUtils.setChangingModel(true)
    }

    companion object {
        private const val TAG = "BaseOperation"

        fun recordDuration(msgType: Int, modifiedTime: Long) {
            val currentTime = System.currentTimeMillis()
            // Example: an item modified 36 hours ago gives a duration of 1.5, and ceil turns that
            // into 2 saved days, so any partial day counts as a whole one.
            val duration = (currentTime - modifiedTime).toDouble() / DateUtils.DAY_IN_MILLIS

            val saveDays = ceil(duration).toLong()

            Logger2.verboseWithTag(
                TAG,
                "duration = " + duration + " saveDays = " + saveDays
            )
            // A zero or negative duration, meaning a timestamp at or after now, is logged instead
            // of reported.
            if (duration > 0) {
                TrackingUtils.reportRecycleBinSavedDate(MyApplication.getAppContext(), msgType, saveDays)
            } else {
                Logger2.debugWithTag(TAG, "statisticsDurationDate nagitive value")
            }
        }
    }
}
