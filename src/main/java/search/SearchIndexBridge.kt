/*
 * Static bridge over SearchHistoryDbHelper that turns its rows into SearchHistoryModel objects and
 * forwards counts, inserts and deletes. @JvmStatic lets Java callers use these methods without
 * INSTANCE.
 */
package search

import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel.SearchHistoryModel
import com.oplus.filemanager.provider.SearchHistoryDbHelper

object SearchIndexBridge {

    @JvmStatic
    fun getIndexCount(): Int {
        return SearchHistoryDbHelper.getCount()
    }

    @JvmStatic
    fun getSearchModels(): MutableList<SearchHistoryModel> {
        val returnValue = mutableListOf<SearchHistoryModel>()
        // A null result from getAll gives an empty list.
        SearchHistoryDbHelper.getAll()?.forEach {
            // A record whose mId is null throws here instead of being skipped, so one bad row fails
            // the whole list.
            returnValue += SearchHistoryModel(it.mId!!, it.query, it.searchTime)
        }
        return returnValue
    }

    @JvmStatic
    fun removeModels(list: List<SearchHistoryModel>): Int {
        // An empty list returns -1 without touching the database.
        return if (list.isEmpty()) {
            -1
        } else {
            SearchHistoryDbHelper.deleteByIds(list.map { it.id }.toMutableList())
        }
    }

    @JvmStatic
    fun removeModel(model: SearchHistoryModel): Int {
        // Deletion is keyed by both the model's id and its time.
        return SearchHistoryDbHelper.deleteByTimeRange(model.id, model.time)
    }

    @JvmStatic
    fun toSearchId(txt: String): Long {
        // A null insert result is returned as -1.
        return SearchHistoryDbHelper.insertKeyWords(txt) ?: -1
    }
}
