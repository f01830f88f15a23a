/*
 * Turns a listing query into a sorted, paged database read. createPager picks a sort column by
 * source, turns asc into a boolean and passes both to DriveFileDbHelper.getDocuments.
 */
package pelnoto

import com.oplus.filemanager.provider.DriveFileDbHelper

object PelnoToQueryMapper {

    @JvmStatic
    fun createPager(query: PelnoToQuery) = run {
        val sortType = mapSortBySource(query.source, query.sortType)
        // Only asc equal to 1 gives true; 0 or any other value gives false.
        val asc = query.asc == 1
        DriveFileDbHelper.getDocuments(query.source, query.folderId, sortType, asc)
    }

    @JvmStatic
    fun mapSortField(sortType: String): String = when (sortType) {
        "fname" -> "name"
        "fsize" -> "size"
        else -> "lastModifyTime"
    }

    @JvmStatic
    fun mapSortBySource(source: String, sortType: String): String {
         return if(source == "tencent") {
            PelnoToQueryMapper.mapTencentSortField(sortType)
        } else {
             PelnoToQueryMapper.mapSortField(sortType)
        }
    }

    @JvmStatic
    fun mapTencentSortField(sortType: String): String = when (sortType) {
        "title" -> "name"
        "modify" -> "lastModifyTime"
        else -> "lastBrowserTime"
    }
}
