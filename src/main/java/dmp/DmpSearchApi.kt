package dmp

import android.app.Activity
import android.content.Context
import android.database.Cursor
import app.search.result.IndexOperationResult
import com.velvatra.common.bean.SearchIndexBean
import com.velvatra.common.bean.SearchResultBean

/**
 * The content-index (DMP) search service as the app uses it: SDK and index set-up, the file-name
 * cursor of the global search, the third-app file index and its switch. Koin binds it to
 * dortavan.DumpSearchApi (DmpLibDI).
 */
interface DmpSearchApi {
    fun initIndex(): Boolean

    fun checkState(activity: Activity)

    fun getCursor(searchKey: String?): Cursor?

    fun isSearchAvailable(): Boolean

    fun hasIndexConfig(): Boolean

    fun buildRewriteQueries(searchKey: String?): Collection<String>?

    fun checkDmpV3(): Boolean

    fun initClient()

    fun checkCursor(cursor: Cursor): Boolean

    fun resetDmpInitStatus()

    fun checkAndPreprocessIndex(): Boolean

    fun isShouldLoadDMP(): Boolean

    fun updateSwitchSpToDmp()

    fun queryRaw(): List<SearchResultBean>

    fun addDocument(indexBean: SearchIndexBean): IndexOperationResult

    fun updateDocument(indexBean: SearchIndexBean): IndexOperationResult

    fun checkAndUpdateSwitchSpToDmp()

    fun search(query: String, page: Int): List<SearchResultBean>

    fun deleteDocument(indexBean: SearchIndexBean): IndexOperationResult

    fun initDmpSdk(context: Context): Boolean
}
