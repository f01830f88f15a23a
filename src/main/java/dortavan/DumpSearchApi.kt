/*
 * Implements DmpSearchApi by logging each call under one tag and handing it to IndexProcessor,
 * SearchHelper, SearchProcessor or SearchSwitchSpHelper. Document add, update and delete go to
 * IndexProcessor, while queries, cursors and query rewrites go to SearchHelper or SearchProcessor.
 * The init flag is the only shared state. initDmpSdk sets the flag from SearchProcessor.init and
 * skips init while the flag is true. resetDmpInitStatus clears the flag and resets both processor
 * proxies, so the next initDmpSdk call runs init again.
 */
package dortavan

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.velvatra.common.bean.SearchIndexBean
import com.velvatra.common.bean.SearchResultBean
import app.search.result.IndexOperationResult
import dmp.DmpSearchApi
import search3.IndexProcessor
import search3.SearchHelper
import search3.SearchProcessor
import search3.SearchSwitchSpHelper

/**
 * Stateless facade over IndexProcessor, SearchHelper, SearchProcessor and SearchSwitchSpHelper; only the
 * SDK init flag is kept here.
 */
object DumpSearchApi : DmpSearchApi {
    private const val TAG = "DumpSearchApi"

    /**
     * Volatile so a value written on one thread, for example by resetDmpInitStatus, is seen by
     * initDmpSdk on another thread. The flag stays true from a successful init until the next
     * reset.
     */
    @Volatile
    private var dmpSdkInitSuc = false

    override fun initIndex(): Boolean {
        Log.i(TAG, "initIndex")
        return IndexProcessor.initIndex()
    }

    override fun checkState(activity: Activity) {
        Log.i(TAG, "checkState $activity")
        SearchHelper.checkIndexPermission(activity)
    }

    override fun getCursor(searchKey: String?): Cursor? {
        Log.i(TAG, "getCursor searchKey $searchKey")
        return SearchHelper.openSearchCursor(searchKey)
    }

    override fun isSearchAvailable(): Boolean {
        Log.i(TAG, "isSearchAvalable")
        return SearchProcessor.isSearchServiceAvailable()
    }

    override fun hasIndexConfig(): Boolean {
        Log.i(TAG, "hasIndexConfig")
        val proxy = IndexProcessor.getIndexProxy()
        // Returns false both when there is no proxy and when the proxy has no config.
        return proxy?.config != null
    }

    /**
     * The cast is unchecked because of generic erasure. A non-String element would only fail
     * later, when a caller reads it as a String.
     */
    @Suppress("UNCHECKED_CAST")
    override fun buildRewriteQueries(searchKey: String?): Collection<String>? {
        Log.i(TAG, "buildRewriteQueries mSearchKey $searchKey")
        return SearchHelper.rewriteQueries(searchKey) as Collection<String>?
    }

    override fun checkDmpV3(): Boolean {
        Log.i(TAG, "checkDmpV3")
        return SearchProcessor.isSupportV3()
    }

    override fun initClient() {
        Log.i(TAG, "initClient")
        SearchHelper.initClient()
    }

    override fun checkCursor(cursor: Cursor): Boolean {
        return SearchHelper.isCustomCursor(cursor)
    }

    /**
     * Clearing the flag is what makes the next initDmpSdk call SearchProcessor.init again instead
     * of returning the cached true. The proxy resets make that init start from fresh proxies.
     */
    override fun resetDmpInitStatus() {
        Log.i(TAG, "resetDmpInitStatus")
        dmpSdkInitSuc = false
        IndexProcessor.resetProxy()
        SearchProcessor.resetProxy()
    }

    override fun checkAndPreprocessIndex(): Boolean {
        Log.i(TAG, "checkAndPreprocessIndex")
        return IndexProcessor.checkIndexState()
    }

    override fun isShouldLoadDMP(): Boolean {
        Log.i(TAG, "isShouldLoadDMP")
        return SearchHelper.shouldLoadDmp()
    }

    override fun updateSwitchSpToDmp() {
        Log.i(TAG, "updateSwitchSpToDmp")
        SearchSwitchSpHelper.updateSwitchToDmp()
    }

    override fun queryRaw(): List<SearchResultBean> {
        Log.i(TAG, "queryRaw")
        return SearchProcessor.queryRawDocuments()
    }

    override fun addDocument(indexBean: SearchIndexBean): IndexOperationResult {
        Log.i(TAG, "addDocument indexBean $indexBean")
        return IndexProcessor.add2(indexBean)
    }

    override fun updateDocument(indexBean: SearchIndexBean): IndexOperationResult {
        Log.i(TAG, "updateDocument indexBean $indexBean")
        return IndexProcessor.update(indexBean)
    }

    override fun checkAndUpdateSwitchSpToDmp() {
        Log.i(TAG, "checkAndUpdateSwitchSpToDmp")
        SearchSwitchSpHelper.syncSwitchToDmpIfNeeded()
    }

    override fun search(query: String, page: Int): List<SearchResultBean> {
        Log.i(TAG, "search query $query, page $page")
        return SearchProcessor.searchThirdAppFile(query, page)
    }

    override fun deleteDocument(indexBean: SearchIndexBean): IndexOperationResult {
        Log.i(TAG, "deleteDocument indexBean $indexBean")
        return IndexProcessor.delete(indexBean)
    }

    /**
     * Synchronized so two concurrent callers cannot both run SearchProcessor.init. A false result
     * leaves the flag false, so the next call retries. Once the flag is true, calls return true
     * without calling init.
     */
    @Synchronized
    override fun initDmpSdk(context: Context): Boolean {
        Log.i(TAG, "initDmpSdk before dmpSdkInitSuc $dmpSdkInitSuc")
        if (!dmpSdkInitSuc) {
            dmpSdkInitSuc = SearchProcessor.init(context)
        }
        Log.i(TAG, "initDmpSdk after dmpSdkInitSuc $dmpSdkInitSuc")
        return dmpSdkInitSuc
    }
}
