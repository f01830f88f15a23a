/*
 * Builds one page of album sets from the media store's media list and delivers it to the listener.
 * getResult fetches the full list, paginate clamps pageNo and pageSize and cuts out the page, and
 * toWebAlbumSetBean converts each item. An IO coroutine then runs decorateAlbumSets, which fills
 * each album's count in parallel and, when cacheEnabled, attaches thumbnail data, before
 * listener.onResult receives the page with a true flag. paginate sets total and may rewrite
 * pageNo, which the callback later reads.
 */
package com.oplus.fileservice.filelist.scanner

import album.AlbumSetBean
import album.WebScannerResult
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.MediaItem
import app.compat2.MediaStoreQuery
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.scopes.AlbumResourceIds
import app.scopes.AppScope
import app.web.WebThumbCacheManager

class AlbumSetScanner(
    var pageNo: Int,
    private var pageSize: Int,
    private var cacheEnabled: Boolean
) : BaseScanTask() {

    companion object {
        private const val TAG = "AlbumSetScanner"
    }

    /**
     * Size of the whole media list, set in paginate before slicing.
     */
    private var total = 0

    /**
     * Always returns null; the page reaches the caller only through listener after decoration
     * finishes.
     */
    override fun getResult(): WebScannerResult? {
        val mediaItems: MutableList<MediaItem>? = MediaStoreQuery.getMimeTypeList()
        val paginateResult: List<MediaItem>? = paginate(mediaItems = mediaItems)
        val webAlbumSet: ArrayList<AlbumSetBean> = ArrayList<AlbumSetBean>()
        // A null list from the query makes paginate return null, and the page sent is then empty.
        paginateResult?.forEach { mediaItem ->
            val webAlbumSetBean: AlbumSetBean = toWebAlbumSetBean(albumItem = mediaItem)
            FileLogger.debugWithTag(TAG, "pageData -> webAlbumSetBean = $webAlbumSetBean")
            webAlbumSet.add(element = webAlbumSetBean)
        }
        AppScope.getScope().launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            decorateAlbumSets(result = webAlbumSet)
            FileLogger.debugWithTag(TAG, "decorateResult const time = ${System.currentTimeMillis() - startTime}")
            listener?.onResult(
                WebScannerResult(
                    pageNo,
                    total,
                    webAlbumSet,
                    true
                )
            )
        }
        return null
    }

    /**
     * Only the album whose path matches the card case string resource gets the localized card case
     * name and the fixed type. Every other album keeps the item's display name and kind. Cover
     * path, bucket id and date come from the same item in both cases.
     */
    fun toWebAlbumSetBean(albumItem: MediaItem): AlbumSetBean {
        return AlbumSetBean().apply {
            this.key = albumItem.relativePath
            if (albumItem.relativePath == MyApplication.getAppContext().getString(AlbumResourceIds.album_set_card_case_path)) {
                this.bucketName =
                    MyApplication.getAppContext().resources.getString(FileManagerStringIds.card_case)
                // type of the card case album
                this.type = 1536
            } else {
                this.bucketName = albumItem.displayName
                this.type = albumItem.kind
            }
            this.coverPath = albumItem.path
            setBucketId(albumItem.title)
            this.dataModified = albumItem.dateAdded
        }
    }

    /**
     * Decorates the album sets on several threads and prefetches their thumbnails.
     */
    suspend fun decorateAlbumSets(
        result: ArrayList<AlbumSetBean>,
        dispatcher: CoroutineContext = Dispatchers.IO
    ) = runBlocking {
        // One async job per album sets its count from getMediaType on the album key, and each job
        // writes only its own bean.
        val jobAlbumSets = result.map { albumSetBean ->
            async(dispatcher) {
                albumSetBean.count =
                    MediaStoreQuery.getMediaType(albumSetBean.key).toLong()
                // Both values are read back only for the debug log.
                val decorMediaType = albumSetBean.count
                val decorThumbData = albumSetBean.mThumbnailData == null
                FileLogger.debugWithTag(TAG, "pageData -> $decorMediaType ; $decorThumbData")
            }
        }
        // Thumbnail data for the whole list is set in a separate job that runs alongside the count
        // jobs, and both kinds are awaited together.
        val jobThumbnails: Deferred<Unit> = async(dispatcher) {
            if (cacheEnabled) {
                WebThumbCacheManager.setAlbumSetThumbnailData(result)
            }
        }
        (jobAlbumSets + jobThumbnails).awaitAll()
    }

    /**
     * Returns the slice of mediaItems for pageNo. A pageSize below 1 becomes 50, and pageNo is
     * clamped into 1..pageTotal. With total 120 and pageSize 50, pageTotal is 3, so pageNo 5
     * becomes 3 and the slice is indices 100 to 120.
     */
    fun paginate(mediaItems: MutableList<MediaItem>?): List<MediaItem>? {
        total = mediaItems?.size ?: 0
        if (pageSize < 1) {
            pageSize = 50
            FileLogger.debugWithTag(TAG, "Service modify mPageSize ${pageSize}")
        }
        // Ceiling division, so 120 items at 50 per page gives 2 full pages plus 1.
        val pageTotal = (total / pageSize) + (if (total % pageSize > 0) 1 else 0)
        if (pageNo > pageTotal) {
            FileLogger.debugWithTag("FileSelectPathService", "mPageNo > pageTotal is true, mPageNo = $pageNo")
            pageNo = pageTotal
        }
        // This runs after the upper clamp. An empty list has pageTotal 0, so pageNo ends at 1,
        // start and end are both 0, and the slice is empty.
        if (pageNo < 1) {
            pageNo = 1
        }
        val startIndex: Int = (pageNo - 1) * pageSize
        // Capped at total, so the last page can be shorter than pageSize.
        val endIndex: Int = if (pageSize * pageNo > total) total else pageSize * pageNo
        return mediaItems?.subList(startIndex, endIndex)
    }
}
