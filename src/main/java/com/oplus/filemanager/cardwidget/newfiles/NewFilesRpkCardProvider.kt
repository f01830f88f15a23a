/*
 * A content provider that serves a card's new-file count through call(); its query, insert,
 * delete, update and getType overrides only log and return null or 0. A "query_new_files" call
 * starts a background query on the IO dispatcher and returns at once with a query id. The caller
 * later passes that id back through "get_result_count" to read the stored bundle. Results live in
 * a static map shared by all instances until clearCache empties it. Each stored result is followed
 * by a change notification on the base URI, telling the caller to fetch.
 */
package com.oplus.filemanager.cardwidget.newfiles

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import app.activity.ActivityCallbacks
import app.activity.ListCallback
import app.base.BaseFileBean
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PermissionUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import labelcard.LabelCardScope

class NewFilesRpkCardProvider : ContentProvider() {
    companion object {
        private const val TAG = "NewFilesRpkCardProvider"
        private const val AUTHORITY = "com.oplus.filemanager.newfiles.rpk"
        private const val CONTENT_URI = "content://$AUTHORITY"
        private const val CONTENT_URI_IMAGE_PREFIX = "$CONTENT_URI/image/"

        private const val MAX_FILE_TYPES_SIZE = 3

        private const val METHOD_QUERY_NEW_FILES = "query_new_files"
        private const val METHOD_GET_RESULT_COUNT = "get_result_count"

        private const val SHOW_EMPTY_KEY = "showEmpty"
        private const val NUMBER_VALUE_KEY = "number_value"
        private const val SHOW_UNIT_KEY = "showUnit"

        private const val QUERY_ID_KEY = "query_id"

        private const val MAX_DISPLAY_SIZE = 99
        /**
         * Shown instead of the exact count once more than 99 files are found.
         */
        private const val OVER_MAX_DISPLAY_SIZE = "${MAX_DISPLAY_SIZE}+"

        // Results of the asynchronous queries, keyed by query id
        private val queryResults = ConcurrentHashMap<Long, RpkQueryData>()

        @JvmStatic
        fun clearCache() {
            Logger.d(TAG, "clearCache")
            queryResults.clear()
        }
    }

    data class RpkQueryData(val queryId: Long, val bundle: Bundle)


    override fun onCreate(): Boolean {
        Logger.d(TAG, "onCreate")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String?>?,
        selection: String?,
        selectionArgs: Array<out String?>?,
        sortOrder: String?
    ): Cursor? {
        Logger.d(TAG, "query -> uri = $uri")
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        Logger.d(TAG, "insert -> uri = $uri")
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String?>?): Int {
        Logger.d(TAG, "delete -> uri = $uri")
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String?>?
    ): Int {
        Logger.d(TAG, "update -> uri = $uri")
        return 0
    }

    override fun getType(uri: Uri): String? {
        Logger.d(TAG, "getType -> uri = $uri")
        return null
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        Logger.i(TAG, "call -> method = $method, arg = $arg, extras = $extras")
        if (method == METHOD_QUERY_NEW_FILES) {
            // The id is the current time in milliseconds, returned to the caller so it can poll
            // for this query's result.
            val queryId = System.currentTimeMillis()
            Logger.i(TAG, "call -> queryId = $queryId")
            LabelCardScope.scope().launch(Dispatchers.IO) {
                queryIncrementRecentFiles(queryId)
            }
            // This bundle holds only query_id; the count is stored later by the background work.
            return createBundle(queryId = queryId)
        } else if (method == METHOD_GET_RESULT_COUNT) {
            // With null extras this is null and the call returns null; if the key is absent,
            // getLong yields 0, so entry 0 is looked up.
            val getResultQueryId = extras?.getLong(QUERY_ID_KEY)
            val result = getResultQueryId?.let { queryResults[it] }
            Logger.i(TAG, "call -> getResultQueryId = $getResultQueryId")
            // Null until the background query has stored a result for this id.
            return result?.bundle
        }
        // Any other method falls through to the ContentProvider default.
        return super.call(method, arg, extras)
    }

    /**
     * Only non-null arguments are written, so the caller can tell which fields a bundle carries by
     * which keys are present.
     */
    private fun createBundle(numberValue: String? = null, showUnit: Boolean? = null, showEmpty: Boolean? = null, queryId: Long? = null): Bundle {
        return Bundle().apply {
            if (numberValue != null) {
                putString(NUMBER_VALUE_KEY, numberValue)
            }
            if (showUnit != null) {
                putBoolean(SHOW_UNIT_KEY, showUnit)
            }
            if (showEmpty != null) {
                putBoolean(SHOW_EMPTY_KEY, showEmpty)
            }
            if (queryId != null) {
                putLong(QUERY_ID_KEY, queryId)
            }
        }
    }

    /**
     * An empty list stores nothing and sends no notification, so get_result_count keeps returning
     * null for this id.
     */
    private fun handleQueryResult(result: List<BaseFileBean>, queryId: Long) {
        if (result.isNotEmpty()) {
            LabelCardScope.scope().launch(Dispatchers.IO) {
                var resultBundle: Bundle
                // For example, 120 files give "99+" with showUnit false, while 7 files give "7"
                // with showUnit true.
                if (result.size > MAX_DISPLAY_SIZE) {
                    resultBundle = createBundle(numberValue = OVER_MAX_DISPLAY_SIZE, showUnit = false, showEmpty = false)
                } else {
                    resultBundle = createBundle(numberValue = result.size.toString(), showUnit = true, showEmpty = false)
                }
                queryResults[queryId] = RpkQueryData(queryId, resultBundle)
                notifyNewFiles()
            }
        } else {
            Logger.i(TAG, "handleQueryResult, no file, do not update")
        }
    }

    private fun notifyNewFiles() {
        Logger.i(TAG, "notifyNewFiles")
        // The notification is posted on the main dispatcher; if the context is gone by then, no
        // notification is sent.
        LabelCardScope.scope().launch(Dispatchers.Main) {
            context?.contentResolver?.notifyChange(android.net.Uri.parse(CONTENT_URI), null)
        }
    }

    private fun queryIncrementRecentFiles(queryId: Long) {
        val context = context
        if (context == null) {
            Logger.e(TAG, "queryIncrementRecentFiles -> context is null")
            return
        }
        // Checks run in order: context, privacy consent, then storage permission. Each failure
        // after the context check stores an empty-state bundle and notifies, so the caller still
        // gets an answer.
        val hasAgreePrivacy = PrivacyPolicyController.hasAgreed()
        Logger.d(TAG, "queryIncrementRecentFiles -> hasAgreePrivacy = $hasAgreePrivacy")
        if (!hasAgreePrivacy) {
            queryResults[queryId] = RpkQueryData(queryId, createBundle(showEmpty = true))
            notifyNewFiles()
            return
        }
        val hasPermission = PermissionUtils.hasStoragePermission(context)
        Logger.d(TAG, "queryIncrementRecentFiles -> permissionGranted = $hasPermission")
        if (!hasPermission) {
            queryResults[queryId] = RpkQueryData(queryId, createBundle(showEmpty = true))
            notifyNewFiles()
            return
        }
        // If no ActivityCallbacks is injected, nothing is stored or notified for this query id.
        val activityCallback = Injector.injectFactory<ActivityCallbacks>()
        Logger.d(TAG, "queryIncrementRecentFiles ${activityCallback != null}")
        activityCallback?.registerCallback(object : ListCallback {
            override fun onSuccess(result: List<*>) {
                Logger.d(TAG, "queryIncrementRecentFiles ${result.size}")
                // Only BaseFileBean entries are kept, so the displayed count covers just those
                // items.
                handleQueryResult(result.filterIsInstance<BaseFileBean>(), queryId)
            }
        })
    }
}
