/*
 * Loads recently modified files from the media store for a time window, filters and groups them by
 * day, and hands them on, as a cancellable Runnable. Subclasses supply the content URI, selection,
 * image filter, the rule that marks a file ignored, and dispatchResult, which receives the final
 * flat list. run() moves through stages: choose the window, query, filter, group with
 * buildRecentItems, sort each group, then notify the shared RecentDataCache and call
 * dispatchResult. stop() sets a volatile flag that run() checks between stages.
 * compareFileEntities diffs an old and a new list into entries tagged with sortMode 0 (delete) or
 * 1 (update), plus new-only entries.
 */
package com.oplus.filemanager.recent.task

import android.content.Context
import app.result.ExpandGroupItemEntity
import app.result.ItemsAndIndex
import app.result.RecentFileEntity
import app.result.RecentGroupEntity
import app.result.TypedResult
import app.activity.ListCallback
import app.animation.CategoryHelper
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PreferenceUtils
import com.oplus.filemanager.MainApi
import com.oplus.filemanager.recent.utils.PackageNameUtil
import com.oplus.filemanager.recent.utils.RecentDataCache
import com.oplus.filemanager.recent.utils.RecentUtils
import filemanager.category.FileCategoryProvider
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseMediaDBTask(open val filterArgs: Array<String>? = null) : Runnable {

    /**
     * Volatile so that a stop() call from another thread is seen by the thread running run(); only
     * stop() can set it.
     */
    @Volatile
    var stopped = false
        private set

    /**
     * Shared singleton cache that run() notifies and clears, and that compareFileEntities writes
     * recentList into.
     */
    val recentManager = RecentDataCache.instance //数据缓存对象

    private var excludedList: List<String>? = null

    val context: Context by lazy { MyApplication.getContext() }

    /**
     * When set, run() hands the raw query result to this callback and returns before filtering and
     * grouping.
     */
    private var loadListener: ListCallback? = null

    private var relativeEntities: List<String>? = null

    init {
        // Runs in the constructor; the properties above are already initialised at this point, so
        // context can be resolved lazily here.
        loadExcludedList()
    }

    abstract fun getImageFilterCondition(context: Context?): String?

    abstract fun getContentUri(context: Context?): String?

    abstract fun getSelection(context: Context?): String?

    fun loadExcludedList() {
        // Loads only once; if BlacklistUtils returns null, the list stays null and a later call
        // tries again.
        if (this.excludedList == null) {
            val filterTypes = BlacklistUtils.getRecentFilterFileTypes(context)
            if (filterTypes != null) {
                excludedList = filterTypes.toList()
            }
        }
    }

    fun setLoadListener(listener: ListCallback?) {
        loadListener = listener
    }

    /**
     * Expects recentList ordered newest first by lastModified in seconds. Each item older than the
     * start of the current group closes that group and opens one for the item's local calendar
     * day. For example, an item modified at 15:00 opens a group starting at 00:00 that day; an
     * item at 09:00 the same day joins it; one at 23:00 the previous day falls below the start and
     * opens a new group.
     */
    fun buildRecentItems(recentList: List<RecentFileEntity>): List<ExpandGroupItemEntity> {
        Logger2.debugWithTag(TAG, "buildRecentItems start:")
        var groupChildList = CopyOnWriteArrayList<ExpandGroupItemEntity>()
        val dataList = CopyOnWriteArrayList<RecentFileEntity>()
        var mEntity: ExpandGroupItemEntity? = null
        // Long.MAX_VALUE makes the first non-starred item always open a group.
        var mGroupTime = Long.MAX_VALUE
        for (item in recentList) {
            // Starred entries are left out of every group.
            if (item.starred){
                continue
            }
            if (item.lastModified < mGroupTime) {
                // The finished group is passed to appendGroup before dataList is cleared, so its
                // children are handed over first; with a null mEntity the first call has no group
                // to close.
                groupChildList = BaseCacheDBTask.appendGroup(mEntity, dataList, groupChildList)
                val groupEntity = RecentGroupEntity()
                groupEntity.dateKey = formatDate(item.lastModified)
                mEntity = ExpandGroupItemEntity()
                mEntity.group = groupEntity
                dataList.clear()
                // Group start is the day's midnight in seconds, obtained by formatting and parsing
                // the date back.
                mGroupTime = parseDateToSeconds(groupEntity.dateKey)
            }
            item.key = PackageNameUtil.getPackageName(item.absolutePath)
            // Each child records its group's start seconds as a string.
            item.displayName3 = mGroupTime.toString() //存储当前分组时间
            dataList.add(item)
        }
        // Flushes the last open group, which the loop never closes.
        groupChildList = BaseCacheDBTask.appendGroup(mEntity, dataList, groupChildList)
        Logger2.debugWithTag(TAG, "buildRecentItems end:" + groupChildList.size)
        return groupChildList
    }

    /**
     * compare oldEntity & newEntity
     * 对比oldEntity和newEntity，找到新数据和更新数据，并将旧数据中新数据不存在的删除
     * @param oldEntities 旧数据
     * @param newPauls 用于快速查找新数据 key = entity.getAbsolutePath() value = index
     * @param newEntities 新数据
     * @return List<RecentFileEntity> add, update or remove DB 数据
     */
    fun compareFileEntities(
        oldEntities: List<RecentFileEntity>?,
        newPauls: HashMap<String, Int>?,
        newEntities: CopyOnWriteArrayList<RecentFileEntity>?
    ): List<RecentFileEntity> {
        // newPauls maps absolute path to index in newEntities and is emptied of every matched
        // path, so the caller's map is changed. After the loop it holds only paths that exist in
        // the new data alone.
        Logger2.debugWithTag(TAG, "compareFileEntity start " + newPauls?.size)
        val resultEntities = CopyOnWriteArrayList<RecentFileEntity>()
        // Map size is captured before any removal, for the recentList trim below.
        val size = newPauls?.size
        if (oldEntities != null) {
            Logger2.debugWithTag(TAG, "oldEntities size=" + oldEntities.size)
            val copyList = CopyOnWriteArrayList(oldEntities)
            for (entity in copyList) {
                // A null position means the old path has no match in the new data, so the old
                // entity is tagged for deletion.
                val position = newPauls?.remove(entity.absolutePath)
                if (newPauls != null && newEntities != null && position != null) {
                    // An index outside newEntities produces no result entry for that path.
                    if (position > -1 && position < newEntities.size) {
                        val fileEntity = newEntities[position]
                        // A new entry that has since been marked starred turns its old entry into
                        // a delete.
                        if (fileEntity.starred){
                            entity.sortMode = 0 // 删除
                            resultEntities.add(entity)
                            continue
                        }
                        // Entries are compared through their toString text; equal text adds
                        // nothing, and a difference adds the new entity tagged as an update.
                        if (fileEntity.toString() != entity.toString()) {
                            fileEntity.sortMode = 1 // 更新
                            resultEntities.add(fileEntity)
                        }

                    }
                } else {
                    entity.sortMode = 0 // 删除
                    resultEntities.add(entity)
                }
            }
        }
        Logger2.debugWithTag(TAG, "map size=" + newPauls?.size)
        if (newPauls != null && newPauls.isNotEmpty() && newEntities != null) {
            // Paths left in the map are new-only and are appended with their sortMode unchanged.
            for ((_, value) in newPauls.entries) {
                resultEntities.add(newEntities[value])
            }
        }
        // Trims the cache to the first size entries. For example, with the 101-entry map from
        // run() and 500 new entities, recentList becomes entries 0 to 100.
        if (size != null && newEntities != null && size < newEntities.size) {
            RecentDataCache.instance.recentList = newEntities.subList(0, size)
        }
        Logger2.debugWithTag(TAG, "compareFileEntity end " + newPauls?.size + " ; " + resultEntities.size)
        return resultEntities
    }

    abstract fun isIgnoredFiles(
        entity: RecentFileEntity, parentFilePath: String?, ignoredPaths: List<String>?, categoryItems: List<*>
    ): Boolean

    fun stop() {
        Logger2.debugWithTag(TAG, "stop")
        stopped = true
    }

    override fun run() {
        Logger2.debugWithTag(TAG, "run start")
        // Starts at -1 so the first child gets index 0; only indices 0 to 100, that is 101
        // entries, reach sortedMap.
        var parseCount = -1
        var currentTimeSeconds: Long = System.currentTimeMillis() / 1000
        // Default window is the last 30 days, 2,592,000 seconds.
        var startTimeSeconds = currentTimeSeconds - 30 * 24 * 60 * 60
        // With a listener the window starts at the stored last refresh time, stored in
        // milliseconds; a missing value defaults to now, which leaves an almost empty window.
        if (loadListener != null) {
            startTimeSeconds =
                PreferenceUtils.getLong(
                    key = "key_new_files_refresh_last_time",
                    default = System.currentTimeMillis()
                ) / 1000
            // More than 3 days (259,200 seconds) since the last refresh narrows the window to
            // local midnight today until now.
            if (currentTimeSeconds - startTimeSeconds > 3 * 24 * 60 * 60) {
                Logger2.debugWithTag(TAG, "last update more than 3 day startTime=$startTimeSeconds")
                startTimeSeconds =
                    LocalDateTime.of(LocalDate.now(), LocalTime.MIN)
                        .toEpochSecond(ZoneId.systemDefault().rules.getOffset(Instant.now()))
            } else if (currentTimeSeconds < startTimeSeconds) {
                Logger2.debugWithTag(TAG, "dirty data put currentTimeMillis to new files")
                PreferenceUtils.putLong(
                    key = "key_new_files_refresh_last_time",
                    value = System.currentTimeMillis()
                )
            }
            Logger2.debugWithTag(
                TAG,
                "isIncrementAndRecordTime startTime=$startTimeSeconds endTime=$currentTimeSeconds"
            )
        }


        Logger2.debugWithTag(TAG, "run getAllFileNotesForRecent")
        if (stopped) {
            return
        }

        val queryTimeStart = System.currentTimeMillis()
        val results: ItemsAndIndex? =
            RecentUtils.queryRecentFilesInMediaDB(
                context,
                startTimeSeconds.toString(),
                currentTimeSeconds.toString(),
                getSelection(context),
                getContentUri(context),
                getImageFilterCondition(context),
                FileTypeUtils.toMimeTypeList(filterArgs)
            )
        Logger2.debugWithTag(TAG, "run getRecentFilesInMediaDB queryTime=${System.currentTimeMillis() - queryTimeStart}")
        if (stopped) {
            return
        }
        // The listener path returns here, so filtering, cache notification and clearEntries are
        // skipped.
        if (loadListener != null) {
            Logger2.debugWithTag(TAG, "recentFilesLoadListener onSuccess ${results?.mEntities?.size}")
            results?.mEntities?.let {
                loadListener?.onSuccess(it)
            }
            return
        } else {
            Logger2.debugWithTag(TAG, "recentFilesLoadListener null")
            if (results != null) {
                // MainApi receives the unfiltered entities before any ignore filtering.
                MainApi.updateList(results.mEntities)
            }
        }
        // A null entity list and an empty one notify the cache with different status codes; only
        // the empty case also calls dispatchResult with nulls.
        if (results?.mEntities == null) {
            recentManager.notifyChange(TypedResult(1, 2, null))
        } else if (results.mEntities.isEmpty()) {
            dispatchResult(null, null)
            recentManager.notifyChange(TypedResult(1, 0, null))
        } else {
            val pureInFromResult = results.mEntities
            // Ignored category paths are loaded once per task and reused on later runs.
            if (relativeEntities == null) {
                @Suppress("UNCHECKED_CAST")
                relativeEntities = CategoryHelper.getIgnoredCategoryPaths(context) as List<String>?
            }
            Logger2.debugWithTag(TAG, "run filterRelativeEntities")
            if (stopped) {
                return
            }
            val filteredFiles = CopyOnWriteArrayList<RecentFileEntity>()
            val fileCategoryProvider = Injector.injectFactory<FileCategoryProvider>()
            val categoryList =
                fileCategoryProvider?.getCategoryList(MyApplication.getContext())
            for (file in pureInFromResult) {
                // With no category list every file is kept; otherwise the subclass decides per
                // file.
                if (categoryList== null || !isIgnoredFiles(
                        file,
                        PackageNameUtil.internalStoragePath,
                        relativeEntities,
                        categoryList
                    )) {
                    filteredFiles.add(file)
                } else {
                    // Ignored files are marked starred, the flag that buildRecentItems skips and
                    // compareFileEntities turns into a delete.
                    file.starred = true
                }
            }
            Logger2.debugWithTag(TAG, "run isIgnoredFiles end")
            if (stopped) {
                return
            }
            if (filteredFiles.isEmpty()) {
                dispatchResult(null, null)
                recentManager.notifyChange(TypedResult(1, 0, null))
            } else {
                val allList = buildRecentItems(filteredFiles)
                Logger2.debugWithTag(TAG, "run buildRecentItems")
                val pureList: MutableList<RecentFileEntity> = ArrayList<RecentFileEntity>()
                val sortedMap = HashMap<String, Int>()
                val sortType: Int =
                    SortPrefs.getSortType(
                        MyApplication.getContext(),
                        SortRecordModeFactory.getRecentFileMode()
                    )
                val sortOrder: Boolean =
                    SortPrefs.getSortOrder(SortRecordModeFactory.getRecentFileMode())
                val times = System.currentTimeMillis()
                // Each group's children are sorted by the user's recent-file sort type and order,
                // then appended to pureList in group order, so sortedMap's values are positions in
                // pureList.
                for (item in allList) {
                    SortHelper.sortChildList(item.getChildren(), sortType, sortOrder)
                    val children = item.getChildren()
                    pureList.addAll(children)
                    // Once more than 100 children are counted, later groups skip the inner loop.
                    if (parseCount <= 100) {
                        for (child in children) {
                            parseCount++
                            if (parseCount <= 100) {
                                sortedMap[child.absolutePath] = parseCount
                            }
                        }
                    }
                }
                val times2 = System.currentTimeMillis()

                Logger2.debugWithTag(
                    TAG,
                    "sortedMap size=" + sortedMap.size + " groupSort time=" + (times2 - times)
                )
                // The cache is notified with the grouped list before dispatchResult gets the path
                // index and a copy of the flat list.
                recentManager.notifyChange(TypedResult(1, 0, allList))
                dispatchResult(sortedMap, CopyOnWriteArrayList(pureList))
            }
        }
        Logger2.debugWithTag(TAG, "all use time=" + (System.currentTimeMillis() - queryTimeStart))
        // Reached only when run() finishes without the listener or an early return.
        recentManager.clearEntries()
    }

    abstract fun dispatchResult(
        sortedMap: HashMap<String, Int>?,
        pureList: CopyOnWriteArrayList<RecentFileEntity>?
    )

    companion object {
        private const val TAG = "BaseMediaDBTask"

        // Takes seconds, converts to milliseconds, and formats the local calendar day in the
        // default time zone.
        fun formatDate(modifiedDate: Long): String {
            return SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
            ).format(Date(modifiedDate * 1000))
        }

        // Returns local midnight of the given day in seconds; null, empty or unparseable text
        // gives 0.
        fun parseDateToSeconds(date: String?): Long {
            if (date == null || date.isEmpty()) {
                return 0
            }
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val parsedDate = simpleDateFormat.parse(date, ParsePosition(0))
            return parsedDate?.time?.div(1000) ?: 0
        }

        // Sets today's time to 23:59:59 in the default time zone; the millisecond field keeps its
        // current value.
        fun getEndOfTodayMillis(): Long {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            return calendar.timeInMillis
        }

    }
}
