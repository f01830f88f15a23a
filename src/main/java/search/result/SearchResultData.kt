/*
 * Collects file search results into category lists and merges them into one list for display.
 * classifyDmpItem sorts cursor items by recall type: directories, title-and-content, fuzzy, title
 * and keyword. addFilteredItem adds selected items to title-and-content and unselected cursor
 * items to media. Ids of title-and-content items are kept in seenIds, so media skips them only if
 * classifyDmpItem has already run for those items. getSearchList joins only directories,
 * title-and-content, media and titleFuzzy. A separate limit value, 200 by default, is stored with
 * its own setter and reset.
 */
package search.result

import app.base.BaseCursorItem
import app.base.BaseFileBean
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.apiproxy.services.utils.SearchChecker
import java.io.File

class SearchResultData {
    private var dirItems: MutableList<BaseFileBean>? = ArrayList()
    private var titleContentItems: MutableList<BaseFileBean>? = ArrayList()
    private var mediaItems: MutableList<BaseFileBean>? = ArrayList()
    private var fuzzyItems: MutableList<BaseFileBean>? = ArrayList()
    private var titleItems: MutableList<BaseFileBean>? = ArrayList()
    private var keywordItems: MutableList<BaseFileBean>? = ArrayList()
    private var titleFuzzyItems: MutableList<BaseFileBean>? = ArrayList()
    private var seenIds: MutableSet<Number?>? = HashSet()
    private var limit: Int = 200

    /**
     * Items whose path is null or missing on disk are dropped first. Selected items are added only
     * when addToTitleAndContent is true.
     */
    fun addFilteredItem(item: BaseFileBean?, addToTitleAndContent: Boolean) {
        if (item == null || !fileExists(item)) return
        val filteredItems: MutableList<BaseFileBean>
        if (item.isSelected) {
            if (!addToTitleAndContent) return
            filteredItems = titleContentItems ?: return
            filteredItems.add(item)
        } else {
            if (item !is BaseCursorItem) return
            // seenIds is filled only by recallType 0 in classifyDmpItem. An item classified there
            // first is therefore not added again as media.
            if (seenIds != null && !seenIds!!.contains(item.id)) {
                filteredItems = mediaItems ?: return
                filteredItems.add(item)
            }
        }
    }

    fun classifyDmpItem(item: BaseFileBean?, keyword: String?) {
        val recallType = item?.wrapperTypeNumValue
        if (item is BaseCursorItem) {
            if (!fileExists(item)) {
                FileLogger.infoWithTag("SearchResultData", "classifyDortaVanItem item $item not exist, return")
                return
            }
            // Selected cursor items go to dirItems whatever their recall type.
            if (!item.isSelected) {
                if (recallType != null && recallType == 0) {
                    titleContentItems?.add(item)
                    val id = item.id
                    if (id != null) {
                        seenIds?.add(id)
                    }
                } else if (recallType != null && recallType == 1) {
                    fuzzyItems?.add(item)
                } else if (recallType != null && recallType == 2) {
                    // Recall types 2 and 3 also land in titleFuzzyItems, which is the only way
                    // they reach getSearchList.
                    titleItems?.add(item)
                    titleFuzzyItems?.add(item)
                } else if (recallType != null && recallType == 3) {
                    // The match is case-sensitive. For keyword "rep", "report.pdf" returns here
                    // and is not added, while "Report.pdf" is kept.
                    if (keyword != null && item.displayName?.contains(keyword) == true) return
                    keywordItems?.add(item)
                    titleFuzzyItems?.add(item)
                } else {
                    FileLogger.debugWithTag("SearchResultData", "recallType not need handle")
                }
            } else {
                dirItems?.add(item)
            }
        }
    }

    fun addTitleFuzzyItems(list: MutableList<BaseFileBean>) {
        titleFuzzyItems?.addAll(list)
    }

    fun getLimit(): Int = limit

    fun fileExists(file: BaseFileBean): Boolean {
        return file.path?.let { File(it).exists() } ?: false
    }

    fun resetLimit() {
        this.limit = 200
    }

    fun setLimit(limitNew: Int) {
        // The guard tests the currently stored limit with SearchChecker, and limitNew is stored
        // without its own check.
        if (!SearchChecker.isSuccess(limit)) return
        limit = limitNew
    }

    fun getSearchList(): MutableList<BaseFileBean> {
        val unifiedList = ArrayList<BaseFileBean>()
        val dirSize = dirItems?.size
        val titleAndContentSize = titleContentItems?.size
        val mediaSize = mediaItems?.size
        val titleFuzzySize = titleFuzzyItems?.size

        // The merged order is directories, title-and-content, media, then titleFuzzy. The
        // fuzzyItems, titleItems and keywordItems lists are not added directly.
        dirItems?.let { unifiedList.addAll(it) }
        titleContentItems?.let { unifiedList.addAll(it) }
        mediaItems?.let { unifiedList.addAll(it) }
        titleFuzzyItems?.let { list -> unifiedList.addAll(list) }
        FileLogger.debugWithTag(
            "SearchResultData",
            "getSearchList dir:" + dirSize + " titleAndContent:" + titleAndContentSize +
                    " media:" + mediaSize + " TitleFuzzy:" + titleFuzzySize + ", itemSize " + unifiedList.size
        )
        return unifiedList
    }
}
