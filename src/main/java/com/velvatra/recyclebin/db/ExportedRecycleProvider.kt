package com.velvatra.recyclebin.db

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import app.compat2.FeatureCompat
import com.velvatra.common.utils.FileLogger
import recycle.provider.BulkObtainRecycleMethod
import recycle.provider.GetRecycleDirectoryMethod
import recycle.provider.ObtainRecycleContentValuesMethod
import recycle.provider.RecycleBinExportHelper
import recycle.provider.RecycleMethod

/**
 * A delegate of RecycleProvider for external callers. It does not operate
 * the database itself: every approved calling is redirected to the inner
 * RecycleProvider with the calling identity cleared.
 *
 * It implements the full functions of ContentProvider, but only
 * insert()/bulkInsert()/call() are approved for external calling,
 * all the other operations are denied. All callings are denied on light OS.
 */
class ExportedRecycleProvider : ContentProvider() {

    private var contentResolver: ContentResolver? = null
    /**
     * Entries are keyed by RecycleMethod.getMethodName(). Registering a second method with the same name
     * replaces the first.
     */
    private val exportedMethods: MutableMap<String, RecycleMethod> = mutableMapOf()

    override fun onCreate(): Boolean {
        // If context is null, contentResolver stays null and every forwarded operation returns
        // null or -1.
        contentResolver = context?.contentResolver
        registerExportedMethods(
            GetRecycleDirectoryMethod,
            ObtainRecycleContentValuesMethod,
            BulkObtainRecycleMethod
        )
        // This returns true even when no resolver could be obtained.
        return true
    }

    /**
     * Calls a provider-defined method that has been registered by [registerExportedMethods].
     *
     * @param method The name of the method to be called.
     * @param arg An optional argument to the method.
     * @param extras An optional Bundle that holds specific arguments.
     * If no any matches, it would operate nothing and return null Bundle.
     * @return Returns a Bundle, specific to the method called. May be `null`.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!isApprovedMethod(PROVIDER_METHOD_CALL)) {
            return null
        }
        FileLogger.debugWithTag(
            TAG,
            "call: method=$method, arg=$arg, extras is ${if (extras == null) " null" else "not null"}"
        )
        // An unregistered method name returns null without logging an error.
        return exportedMethods[method]?.call(this, callingPackage, extras)
    }

    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!isApprovedMethod(PROVIDER_METHOD_CALL)) {
            return null
        }
        // After the authority check, the single-authority call repeats the approval check before
        // dispatching.
        return if (authority == AUTHORITY) {
            call(method, arg, extras)
        } else {
            FileLogger.errorWithTag(TAG, "call ERROR! incorrect authority $authority")
            return null
        }
    }

    /**
     * Obtain MIME-type of the uri from the inner RecycleProvider.
     * @param uri incoming URI of this provider
     * @return MIME-type of the uri, else null
     */
    override fun getType(uri: Uri): String? {
        if (!isApprovedMethod(PROVIDER_METHOD_GET_TYPE)) {
            return null
        }
        val innerUri = redirectUriToInnerProvider(PROVIDER_METHOD_GET_TYPE, uri) ?: return null
        return RecycleProvider.getProviderType(innerUri)
    }

    /**
     * Insert a single set of content values through the inner RecycleProvider.
     * @param uri uri to insert by incoming content values
     * @param values key-value of the RECYCLE file
     * @return content URI of the inserted row, else null while fail
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (!isApprovedMethod(PROVIDER_METHOD_INSERT)) {
            return null
        }
        // A null values argument is rejected before the uri is redirected or matched.
        if(values == null) {
            FileLogger.errorWithTag(TAG, "insert: ERROR! values is null")
            return null
        }
        val innerUri = redirectUriToInnerProvider(PROVIDER_METHOD_INSERT, uri) ?: return null
        // The redirected uri must still be insertable in the inner provider. Otherwise nothing is
        // forwarded.
        if (!RecycleProvider.ensureUriMatchForInsert(innerUri)) {
            FileLogger.errorWithTag(TAG, "insert: ERROR! can not match in inner RecycleProvider")
            return null
        }
        if (!checkValuesForInsert(PROVIDER_METHOD_INSERT, values)) {
            return null
        }
        return contentResolver?.execInInnerProcess { cr ->
            cr.insert(innerUri, values)
        }
    }

    /**
     * Insert multiple sets of content values through the inner RecycleProvider.
     * Values that fail the check are skipped.
     * @param uri uri to insert by incoming content values
     * @param values array of key-value of the RECYCLE files
     * @return the number of inserted rows, 0 if nothing can be inserted, -1 if denied
     */
    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        if (!isApprovedMethod(PROVIDER_METHOD_BULK_INSERT)) {
            return -1
        }
        // The result codes differ by cause. -1 means denied or no resolver. 0 means the uri could
        // not be routed, bulk insert is not allowed for it, or no value passed the check.
        val innerUri = redirectUriToInnerProvider(PROVIDER_METHOD_BULK_INSERT, uri) ?: return 0
        if (!RecycleProvider.ensureUriMatchForBulkInsert(innerUri)) {
            return 0
        }
        // Only values that pass the check are forwarded. For example, with 5 values of which 2
        // fail, 3 are sent and the inner provider's count is returned.
        val totalValues = ArrayList<ContentValues>()
        for (value in values) {
            if (checkValuesForInsert(PROVIDER_METHOD_BULK_INSERT, value)) {
                totalValues.add(value)
            }
        }
        FileLogger.debugWithTag(TAG, "bulkInsert: values.size=${values.size}, checked.size=${totalValues.size}")
        if (totalValues.isEmpty()) {
            return 0
        }
        // A null contentResolver, which happens when context was null at onCreate, yields -1
        // rather than 0.
        return contentResolver?.execInInnerProcess { cr ->
            cr.bulkInsert(innerUri, totalValues.toTypedArray())
        } ?: -1
    }

    /**
     * Delete selected records through the inner RecycleProvider.
     * Denied for external calling.
     *
     * @param uri delete selected rows according to incoming where and where-args
     * @param where SQL-where statement
     * @param whereArgs arguments of SQL-where statement
     * @return the number of deleted rows
     */
    override fun delete(uri: Uri, where: String?, whereArgs: Array<out String>?): Int {
        if (!isApprovedMethod(PROVIDER_METHOD_DELETE)) {
            return -1
        }
        val innerUri = redirectUriToInnerProvider(PROVIDER_METHOD_DELETE, uri) ?: return 0
        if (RecycleProvider.matchUriForModify(innerUri) == null) {
            FileLogger.errorWithTag(TAG, "delete: ERROR! can not match in inner RecycleProvider")
            return 0
        }
        return contentResolver?.execInInnerProcess { cr ->
            cr.delete(innerUri, where, whereArgs)
        } ?: -1
    }

    /**
     * Update selected records through the inner RecycleProvider.
     * Denied for external calling.
     *
     * @param uri update selected rows according incoming where and where-args
     * @param values key-value pairs to replace
     * @param where SQL-where statement
     * @param whereArgs arguments of SQL-where statement
     * @return the number of updated rows
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        where: String?,
        whereArgs: Array<out String>?
    ): Int {
        if (!isApprovedMethod(PROVIDER_METHOD_UPDATE)) {
            return -1
        }
        // Null or empty values return 0 before the uri is examined.
        if (values == null || values.size() <= 0) {
            FileLogger.errorWithTag(TAG, "update: ERROR! values is null or empty")
            return 0
        }
        val innerUri = redirectUriToInnerProvider(PROVIDER_METHOD_UPDATE, uri) ?: return 0
        if (RecycleProvider.matchUriForModify(innerUri) == null) {
            FileLogger.errorWithTag(TAG, "update: ERROR! can not match in inner RecycleProvider")
            return 0
        }
        return contentResolver?.execInInnerProcess { cr ->
            cr.update(innerUri, values, where, whereArgs)
        } ?: -1
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        if (!isApprovedMethod(PROVIDER_METHOD_QUERY)) {
            return null
        }
        val innerUri = redirectUriToInnerProvider(PROVIDER_METHOD_QUERY, uri) ?: return null
        // A uri that the inner provider cannot query returns null instead of forwarding.
        if (RecycleProvider.matchUriForQuery(innerUri) == null) {
            return null
        }
        return contentResolver?.execInInnerProcess { cr ->
            cr.query(innerUri, projection, selection, selectionArgs, sortOrder)
        }
    }

    private fun checkValuesForInsert(methodName: String, values: ContentValues): Boolean {
        // The values are marked as an exported call before checkRequiredValues runs, so the check
        // sees the marked set. In bulkInsert every value is marked this way, including those later
        // rejected.
        RecycleBinExportHelper.markAsExportedCall(values)
        return RecycleBinExportHelper.checkRequiredValues(values).also {
            if (!it) {
                FileLogger.errorWithTag(TAG, "$methodName: ERROR! incorrect content values")
            }
        }
    }

    /**
     * Runs the operation with the calling identity cleared, so the inner
     * RecycleProvider sees this process as the caller.
     *
     * @param block target operations
     */
    private inline fun <R> ContentResolver.execInInnerProcess(block: (ContentResolver) -> R): R {
        // Clearing the calling identity makes the inner RecycleProvider see this process as the
        // caller, not the external app. The finally block restores the identity even if the block
        // throws, so later work on this binder thread does not keep this process's identity.
        val ide = Binder.clearCallingIdentity()
        return try {
            block(this)
        } finally {
            Binder.restoreCallingIdentity(ide)
        }
    }

    private fun registerExportedMethods(vararg recycleMethods: RecycleMethod) {
        recycleMethods.forEach { rMethod ->
            exportedMethods[rMethod.getMethodName()] = rMethod
        }
    }

    companion object {
        const val AUTHORITY = "com.oplus.filemanager.recyclebin.db.exported.recycleprovider"

        private const val PROVIDER_METHOD_GET_TYPE = "getType"
        private const val PROVIDER_METHOD_INSERT = "insert"
        private const val PROVIDER_METHOD_BULK_INSERT = "bulkInsert"
        private const val PROVIDER_METHOD_DELETE = "delete"
        private const val PROVIDER_METHOD_UPDATE = "update"
        private const val PROVIDER_METHOD_QUERY = "query"
        private const val PROVIDER_METHOD_CALL = "call"
        /**
         * Only these three names pass isApprovedMethod. getType, delete, update and query are
         * always denied, so their bodies return at the first check.
         */
        private val approveExportedMethods = setOf(
            PROVIDER_METHOD_INSERT,
            PROVIDER_METHOD_BULK_INSERT,
            PROVIDER_METHOD_CALL
        )
        private const val TAG = "ExportedRecycleProvider"

        /**
         * @param methodName name of the provider method
         * @return true if the method is approved for external calling, else false.
         */
        @JvmStatic
        fun ensureApproveExported(methodName: String) = isApprovedMethod(methodName)

        /**
         * All uri redirection goes through buildInnerUri, so it shares the same authority check
         * and logging.
         */
        @JvmStatic
        private fun redirectUriToInnerProvider(methodName: String, uri: Uri): Uri? {
            return buildInnerUri(methodName, uri)
        }

        fun isApprovedMethod(methodName: String): Boolean {
            // This check runs before the approved-set lookup. When FeatureCompat.isAndroid10Plus()
            // is true, every method is denied, including the approved ones.
            if (FeatureCompat.isAndroid10Plus()) {
                FileLogger.warnWithTag(TAG, "$methodName: Deny calling on light OS")
                return false
            }
            return approveExportedMethods.contains(methodName).also { approved ->
                if (!approved) {
                    FileLogger.errorWithTag(TAG, "$methodName: ERROR! Deny calling from exterior")
                }
            }
        }

        /**
         * Rebuilds the uri with the inner RecycleProvider's authority,
         * or returns null if the uri does not belong to this provider.
         */
        private fun buildInnerUri(methodName: String, uri: Uri): Uri? {
            // Only uris carrying this exported authority are redirected. Any other authority gives
            // null, which callers turn into null or 0.
            val isIncorrectAuthority = uri.authority != AUTHORITY
            if (isIncorrectAuthority) {
                FileLogger.errorWithTag(TAG, "$methodName: ERROR! incorrect authority ${uri.authority}")
                return null
            }
            val innerUriBuilder = Uri.Builder()
            val scheme = uri.scheme
            innerUriBuilder.scheme(scheme)
            innerUriBuilder.authority(RecycleProvider.RECYCLE_AUTHORITY)
            // An empty path, query or fragment counts as absent and is left out of the inner uri.
            // For example, a uri with this authority, path /a/b and query x=1 becomes the same
            // scheme, path and query under the inner authority.
            val path = uri.path?.let { if (it.isNotEmpty()) it else null }
            if (path != null) {
                innerUriBuilder.path(path)
            }
            val query = uri.query?.let { if (it.isNotEmpty()) it else null }
            if (query != null) {
                innerUriBuilder.query(query)
            }
            val fragment = uri.fragment?.let { if (it.isNotEmpty()) it else null }
            if (fragment != null) {
                innerUriBuilder.fragment(fragment)
            }
            return innerUriBuilder.build()
        }
    }
}
