/*
 * Loads grouped recent-file results through one of three kinds of background task and hands them
 * to a single RecentLoadCallback. Construction registers the instance as an observer of the
 * RecentDataCache singleton, so results come back through update rather than from the tasks
 * directly, and release cancels any running task and unregisters. startLoad records the load type
 * and callback and starts one task, and cancelLoad stops the task that matches that type. update
 * clears the loading flag, applies the MIME filter and sort set through setMimeTypes and setSort,
 * and then reports success, failure or invalid data. Only one load runs at a time, because a
 * second startLoad while loading is ignored.
 */
package com.oplus.filemanager.recent.utils

import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import app.result.RecentGroupEntity
import app.result.TypedResult
import app.sort.SortHelper
import app.thread.NamedRunnable
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.FileExtensions
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.recent.task.BaseCacheDBTask
import com.oplus.filemanager.recent.task.BaseMediaDBTask
import com.oplus.filemanager.recent.task.LoadLocalTask
import com.oplus.filemanager.recent.task.LoadMediaDBTaskQ
import com.oplus.filemanager.recent.task.LoadMediaDBTaskR
import com.oplus.filemanager.recent.task.LoadRecentDBTask
import com.oplus.filemanager.recent.task.LoadRecentRangeDBTask
import com.oplus.filemanager.recent.task.RecentLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.Observable
import java.util.Observer

class RecentFileObserver @JvmOverloads constructor(
    private var mMimeType: Array<String>? = null
) : Observer {
    private var mLoadCallback: RecentLoadCallback? = null
    private var mMediaTask: BaseMediaDBTask? = null
    private var mCacheTask: BaseCacheDBTask? = null
    private var mLocalTask: LoadLocalTask? = null
    /**
     * True from the start of a task until update arrives or cancelLoad runs; startLoad rejects new
     * requests while it is set.
     */
    private var mIsLoading = false
    private val mRecentDataSource = RecentDataCache.getInstance()
    /**
     * -1 means no load is in progress; otherwise it holds one of the RecentFileLoadType constants,
     * which cancelLoad uses to pick the task to stop.
     */
    private var mLoadType = -1
    /**
     * Created on the first media load; the media task runs in this scope on the IO dispatcher
     * instead of going through the ThreadManager pool.
     */
    private val mCoroutineScope by lazy {
        MainScope()
    }

    /**
     * The loading flag is cleared before the callback check, so a result that arrives after
     * cancelLoad still ends the loading state and is then dropped, because cancelLoad nulled the
     * callback.
     */
    override fun update(observable: Observable, result: Any) {
        mIsLoading = false
        mLoadCallback ?: run {
            Logger2.warnWithTag(TAG, "update callback is null")
            return
        }
        if (result is TypedResult) {
            // Works on a clone of the result, and the filtering below reassigns mData on that
            // clone.
            val data = result.clone()
            Logger2.debugWithTag(TAG, "update Result = ${data.mResult}  type = ${data.mType}  tempSort = $tempSort  tempDesc = $tempDesc  mPickerMultipleType = $mMimeType")
            when (data.mResult) {
                0 -> {
                    val fileTypes = FileExtensions.getFileTypesForMimeTypes(mMimeType)
                    if (mMimeType != null && (mMimeType != null && !mMimeType!!.contains("*/*")) || fileTypes.isNotEmpty()) {
                        data.mData = data.mData?.let { filterGroups(it, fileTypes) }?.takeIf { it.isNotEmpty() }
                    }
                    // -1 means setSort was never called, so the order from the task is kept; a
                    // tempDesc of 0 becomes true here, e.g. setSort(s, true) stores 0 and passes
                    // true as the third argument.
                    if (tempSort != -1) {
                        data.mData?.forEach { group ->
                            SortHelper.sortChildList(group.getChildren(), tempSort, tempDesc == 0)
                        }
                    }
                    mLoadCallback?.loadSucc(data.mType, data.mData)
                }
                // Result code 2 reports failure and 1 reports invalid data; any other code is only
                // logged, and the callback gets no reply.
                2 -> {
                    mLoadCallback?.loadFail(data.mType, null)
                }
                1 -> {
                    mLoadCallback?.loadInvalid()
                }
                else -> {
                    Logger2.infoWithTag(TAG, "data.mResult = ${data.mResult}")
                }
            }
        } else {
            Logger2.warnWithTag(TAG, "update callback is not LoadResultBean")
        }
    }

    /**
     * 按当前选择的 MIME 类型过滤每个分组中的文件
     */
    fun filterGroups(list: List<ExpandGroupItemEntity>, filterTypes: List<Int>): List<ExpandGroupItemEntity> {
        // 创建一个新的 list 来存储过滤后的结果
        val newGroupList = ArrayList<ExpandGroupItemEntity>()
        // 遍历每个group
        for (group in list) {
            // Each input group yields exactly one output group, so the output keeps the length and
            // order of the input.
            val newGroup = ExpandGroupItemEntity()

            // 创建新的子元素列表，只保留与所选 MIME 类型匹配的文件
            val newChildren = ArrayList<RecentFileEntity>()
            for (file in group.getChildren()) {
                if (FileExtensions.matchesSelectedTypes(file, mMimeType, listOf("*/*"))) {
                    newChildren.add(file) // 只有满足条件的才添加
                }
            }

            // 如果 newChildren 不为空，且 group.getGroup() 不为空，设置 newGroup 的 group
            if (newChildren.isNotEmpty() && group.group != null) {
                group.group?.let {
                    // 通过 JSON 序列化克隆一份分组对象
                    val producer = GsonUtil.fromJson2(GsonUtil.toJson2(it), RecentGroupEntity :: class.java) as RecentGroupEntity
                    producer.itemCount = newChildren.size
                    newGroup.group = producer
                }
            } else {
                newGroup.group = null
            }
            // 设置 newGroup 的 children
            newGroup.setChildren(newChildren)
            // 将更新后的 newGroup 添加到 newGroupList 中
            newGroupList.add(newGroup)
        }

        // 返回处理后的 newGroupList
        return newGroupList
    }

    private fun getScope() = mCoroutineScope

    /**
     * Registration happens at construction, so the instance receives every notification from the
     * shared cache until release runs.
     */
    init {
        mRecentDataSource.addObserver(this)
    }

    fun release() {
        cancelLoad()
        mRecentDataSource.deleteObserver(this)
    }

    fun isLoading(): Boolean {
        return mIsLoading
    }

    fun cancelLoad() {
        Logger2.debugWithTag(TAG, "loadCancel $mLoadType")
        // The !! calls rely on startLoad having stored the task for mLoadType whenever mIsLoading
        // is set; the callback is cleared only when a load was actually running.
        if (mIsLoading) {
            when (mLoadType) {
                RecentFileLoadType.TYPE_CACHE -> {
                    mCacheTask!!.cancel()
                    mCacheTask = null
                }
                RecentFileLoadType.TYPE_LOCAL -> {
                    mLocalTask!!.cancel()
                    mLocalTask = null
                }
                RecentFileLoadType.TYPE_MEDIA -> {
                    mMediaTask!!.stop()
                    mMediaTask = null
                }
                else -> Logger2.errorWithTag(TAG, "loadCancel: mLoadType = $mLoadType")
            }
            mLoadCallback = null
        }
        mIsLoading = false
        mLoadType = -1
    }

    fun startLoad(type: Int, localList: List<ExpandGroupItemEntity>?, callback: RecentLoadCallback?) {
        if (mIsLoading || callback == null) {
            Logger2.warnWithTag(TAG, "loadRecentData loadType = $mLoadType isLoading = $mIsLoading, new LoadType = $type or callback is null")
            return
        }
        mLoadType = type
        mLoadCallback = callback
        Logger2.debugWithTag(TAG, "loadRecentData mPickerMultipleType: $mMimeType")
        when (type) {
            RecentFileLoadType.TYPE_CACHE -> {
                Logger2.debugWithTag(TAG, "loadRecentData TYPE_CACHE  mPickerMultipleType:$mMimeType")

                mCacheTask = if (AndroidVersion.isAtLeastApi30()) {
                    LoadRecentRangeDBTask()
                } else {
                    LoadRecentDBTask()
                }

                ThreadManager.getInstance().submitWithPriority(
                    NamedRunnable(
                        mCacheTask!!,
                        "RecentFileObserver_loadRecentData_CacheTask"
                    ),
                    ThreadType.LOADER_THREAD,
                    ThreadPriority.HIGH
                )
                // Loading is marked only for recognised types; an unknown type still stores the
                // type and callback but starts nothing and leaves mIsLoading false.
                mIsLoading = true
            }
            RecentFileLoadType.TYPE_LOCAL -> {
                Logger2.debugWithTag(TAG, "loadRecentData TYPE_LOCAL")
                mLocalTask = LoadLocalTask(localList)
                ThreadManager.getInstance().submitWithPriority(
                    NamedRunnable(mLocalTask!!, "RecentFileObserver_loadRecentData_lacalTask"),
                    ThreadType.LOADER_THREAD,
                    ThreadPriority.HIGH
                )
                mIsLoading = true
            }
            RecentFileLoadType.TYPE_MEDIA -> {
                Logger2.debugWithTag(TAG, "loadRecentData TYPE_MEDIA")
                mMediaTask = if (AndroidVersion.isAtLeastApi30()) LoadMediaDBTaskR() else LoadMediaDBTaskQ()
                getScope().launch(Dispatchers.IO) {
                    mMediaTask?.run()
                }
                mIsLoading = true
            }
            else -> {}
        }
    }

    /**
     * Takes effect on the next update, because filtering reads mMimeType when results arrive, not
     * when the load starts.
     */
    fun setMimeTypes(mimeType: Array<String>?) {
        this.mMimeType = mimeType
    }

    /**
     * Sort key and direction used in update; they stay stored until changed, so they apply to
     * every later result.
     */
    private var tempSort = -1
    private var tempDesc = -1

    fun setSort(sort: Int, desc: Boolean) {
        this.tempSort = sort
        // 0 表示降序，1 表示升序
        this.tempDesc = if (desc) 0 else 1
    }

    companion object {
        private const val TAG = "RecentFileObserver"
    }
}
