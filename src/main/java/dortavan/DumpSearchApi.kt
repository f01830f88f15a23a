package dortavan

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.velvatra.common.bean.SearchIndexBean
import searchapi.IDmpSearchApi
import searchindex.IndexResult

/**
 * Stateless facade over DmpIndexManager, DortaVanHelper, DmpSdkHelper and DmpSwitchSync; only the
 * SDK init flag is kept here.
 */
object DumpSearchApi : IDmpSearchApi {
    private const val TAG = "DumpSearchApi"

    /**
     * Volatile so a reset from another thread is seen by the next initDmpSdk.
     */
    @Volatile
    private var dmpSdkInitSuc = false

    override fun initIndex(): Boolean {
        Log.i(TAG, "initIndex")
        return DmpIndexManager.initIndex()
    }

    override fun checkState(activity: Activity) {
        Log.i(TAG, "checkState $activity")
        DortaVanHelper.checkState(activity)
    }

    override fun getCursor(searchKey: String?): Cursor? {
        Log.i(TAG, "getCursor searchKey $searchKey")
        return DortaVanHelper.getCursor(searchKey)
    }

    override fun isSearchAvailable(): Boolean {
        Log.i(TAG, "isSearchAvalable")
        return DmpSdkHelper.isSearchAvailable()
    }

    override fun hasIndexConfig(): Boolean {
        Log.i(TAG, "hasIndexConfig")
        val proxy = DmpIndexManager.getIndexProxy()
        // True only when a proxy exists and carries a config. A null proxy gives false.
        return proxy?.config != null
    }

    @Suppress("UNCHECKED_CAST")
    override fun buildRewriteQueries(searchKey: String?): Collection<String>? {
        Log.i(TAG, "buildRewriteQueries mSearchKey $searchKey")
        // The cast is unchecked: elements are not verified as String, so a wrong element fails
        // only when it is read.
        return DortaVanHelper.buildRewriteQueries(searchKey) as Collection<String>?
    }

    override fun checkDmpV3(): Boolean {
        Log.i(TAG, "checkDmpV3")
        return DmpSdkHelper.checkDmpV3()
    }

    override fun initClient() {
        Log.i(TAG, "initClient")
        DortaVanHelper.initClient()
    }

    override fun checkCursor(cursor: Cursor): Boolean {
        return DortaVanHelper.checkCursor(cursor)
    }

    /**
     * Clears this flag and both helpers' flags, so the next initDmpSdk runs initSdk again.
     */
    override fun resetDmpInitStatus() {
        Log.i(TAG, "resetDmpInitStatus")
        dmpSdkInitSuc = false
        DmpIndexManager.resetInitStatus()
        DmpSdkHelper.resetInitStatus()
    }

    override fun checkAndPreprocessIndex(): Boolean {
        Log.i(TAG, "checkAndPreprocessIndex")
        return DmpIndexManager.checkAndPreprocessIndex()
    }

    override fun isShouldLoadDMP(): Boolean {
        Log.i(TAG, "isShouldLoadDMP")
        return DortaVanHelper.isShouldLoadDMP()
    }

    override fun updateSwitchSpToDmp() {
        Log.i(TAG, "updateSwitchSpToDmp")
        DmpSwitchSync.updateSwitchSpToDmp()
    }

    override fun queryRaw(): List<*>? {
        Log.i(TAG, "queryRaw")
        return DmpSdkHelper.queryRaw()
    }

    override fun addDocument(indexBean: SearchIndexBean): IndexResult? {
        Log.i(TAG, "addDocument indexBean $indexBean")
        return DmpIndexManager.addDocument(indexBean)
    }

    override fun updateDocument(indexBean: SearchIndexBean): IndexResult? {
        Log.i(TAG, "updateDocument indexBean $indexBean")
        return DmpIndexManager.updateDocument(indexBean)
    }

    override fun checkAndUpdateSwitchSpToDmp() {
        Log.i(TAG, "checkAndUpdateSwitchSpToDmp")
        DmpSwitchSync.checkAndUpdateSwitchSpToDmp()
    }

    override fun search(query: String, page: Int): List<*>? {
        Log.i(TAG, "search query $query, page $page")
        return DmpSdkHelper.search(query, page)
    }

    override fun deleteDocument(indexBean: SearchIndexBean): IndexResult? {
        Log.i(TAG, "deleteDocument indexBean $indexBean")
        return DmpIndexManager.deleteDocument(indexBean)
    }

    /**
     * Synchronized so concurrent callers cannot both run initSdk. After a success, later calls
     * return true without re-initialising. A failure leaves the flag false, so the next call
     * retries.
     */
    @Synchronized
    override fun initDmpSdk(context: Context): Boolean {
        Log.i(TAG, "initDmpSdk before dmpSdkInitSuc $dmpSdkInitSuc")
        if (!dmpSdkInitSuc) {
            dmpSdkInitSuc = DmpSdkHelper.initSdk(context)
        }
        Log.i(TAG, "initDmpSdk after dmpSdkInitSuc $dmpSdkInitSuc")
        return dmpSdkInitSuc
    }
}
