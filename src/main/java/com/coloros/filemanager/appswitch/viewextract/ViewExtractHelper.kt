package com.coloros.filemanager.appswitch.viewextract

import android.util.Log

/**
 * Asks the system's window view-extract service for the text of the window a third-party app
 * shows (IntentAndViewExtractProcessManager). This host has no such service, so a request starts
 * with no inner request and completes as failed (failCode 3).
 */
class ViewExtractHelper {

    fun tryExtractViewFromWindow(request: ViewExtracRequest) {
        Log.i(TAG, "tryExtractViewFromWindow ${request.requestId} ${request.packageName}, no view extract service")
        request.callback.onViewExactStarted(request.requestId, 0)
        request.callback.onViewExactCompleted(request.requestId, emptyList(), false, true, FAIL_NO_SERVICE)
    }

    /** One request for the window of packageName showing previewActivity. */
    class ViewExtracRequest(
        val requestId: String,
        val packageName: String,
        val packageVersion: Int,
        val preViewActivity: String,
        val callback: ResultCallback,
    ) {
        /** The activity whose views are read, the previewed one unless set. */
        var targetActivity: String = preViewActivity
        var viewExactString: String = ""
        /** 0 for a request the service answered. */
        var requestType: Int = 0
    }

    /** The text read from one window, with the app and activities it came from. */
    class ViewExtractResult(
        val viewExactString: String,
        val viewExactActivity: String,
        val preViewActivity: String,
        val packageName: String,
        val packageVersion: Int,
    ) {
        var valid: Boolean = true

        fun isValid(): Boolean = valid

        fun hasViewExactInfo(): Boolean = viewExactString.isNotEmpty()

        override fun toString(): String =
            "ViewExtractResult(package=$packageName, version=$packageVersion, activity=$viewExactActivity, preview=$preViewActivity, valid=$valid)"
    }

    interface ResultCallback {
        fun onViewExactStarted(requestId: String, innerRequestCnt: Int)

        fun onItemResult(requestId: String, result: ViewExtractResult, resultCode: Int)

        fun onViewExactCompleted(requestId: String, failResults: List<ViewExtractResult>, isAllSuc: Boolean, hasFailed: Boolean, failCode: Int)
    }

    private companion object {
        const val TAG = "ViewExtractHelper"
        const val FAIL_NO_SERVICE = 3
    }
}
