/*
 * Stores and reads privacy-collection records per category through a Room DAO that is created on
 * first use. Reads filter by category and by a time window derived from a filter code. Writes take
 * one of three paths by category: counter categories add to a count in the current period, file
 * categories overwrite content in the current period, and any other category appends a new
 * timestamped row. Every DAO call sits inside runCatching, so failures are logged and swallowed
 * rather than thrown to callers.
 */
package com.oplus.filemanager.provider

import app.collect.time.CollectTimeUtils
import collect.privacy.dao.CollectPrivacyDao
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.room.CollectPrivacyDatabase
import com.oplus.filemanager.room.model.CollectPrivacyEntity

object CollectPrivacyHelper {
    private const val TAG = "CollectPrivacyDBHelper"

    /**
     * Kotlin's default lazy runs this block once, even under concurrent first access, so the
     * database opens only when the DAO is first used.
     */
    private val daoLazy = lazy {
        CollectPrivacyDatabase.getDatabase(MyApplication.getContext()).privacyDao
    }

    private val dao: CollectPrivacyDao
        get() = daoLazy.value

    /**
     * The result stays null when the DAO call throws, so callers see null on failure and only the
     * DAO's own result on success.
     */
    fun queryByCategory(category: String, timeFilter: Int): MutableList<CollectPrivacyEntity>? {
        var result: MutableList<CollectPrivacyEntity>? = null
        val time = CollectTimeUtils.getRangeForType(timeFilter)
        runCatching {
            result = dao.queryByCategoryAndTime(category, time.lower, time.upper)
        }.onFailure {
            FileLogger.debugWithTag(TAG, "queryAll exception ${it.message}")
        }
        FileLogger.debugWithTag(TAG, "getAllCollectPrivacy category:$category timeFilter:$timeFilter range:$time result:${result?.size}")
        return result
    }

    /**
     * The counter list is checked before the file list; a category in neither list gets a new row
     * on every call, so repeated saves accumulate rows instead of updating one.
     */
    fun saveItem(category: String, content: String?){
        if (isInstantCategory(category)){
            upsertItem(category, content, true)
        } else if (isFileCategory(category)){
            upsertItem(category, content, false)
        } else {
            val collectPrivacyEntity = CollectPrivacyEntity()
            collectPrivacyEntity.category = category
            collectPrivacyEntity.content = content
            collectPrivacyEntity.time = System.currentTimeMillis()
            runCatching {
                dao.insert(collectPrivacyEntity)
            }.onFailure {
                FileLogger.debugWithTag(TAG, "insertItem exception ${it.message}")
            }
        }
    }

    /**
     * 计数类型：在当前时间周期内累加计数，没有就新建
     */
    fun isInstantCategory(category: String): Boolean {
        return category == "category_installed_app_list"
                || category == "category_error_log_report"
                || category == "category_buried_point_info"
                || category == "category_feedback_content_attachment"
    }

    /**
     * 按时间周期更新的类型：在当前时间周期内覆盖内容，没有就新建
     */
    fun isFileCategory(category: String): Boolean {
        return category == "category_image_data"
                || category == "category_audio_data"
                || category == "category_video_data"
                || category == "category_document_data"
                || category == "category_compress_data"
                || category == "category_apk_data"
    }

    /**
     * Only the first row found in the recent range is changed; any further rows in that range are
     * left as they are.
     */
    private fun upsertItem(category: String, content: String?, isIncrease: Boolean) {
        val timeRange = CollectTimeUtils.getRecentRange()
        FileLogger.debugWithTag(TAG, "innerInsertItem category:$category isIncrease:$isIncrease range:$timeRange")
        runCatching {
            val privacyEntityList = dao.queryByCategoryAndTime(category, timeRange.lower, timeRange.upper)
            var privacyEntity = privacyEntityList?.getOrNull(0)
            if (privacyEntity != null) {
                val oldCount = privacyEntity.content?.toIntOrNull()
                // For counters, stored "4" becomes "5", while empty or non-numeric content resets
                // to "1". For non-counters both branches store the given content, so the numeric
                // check has no effect on them.
                if (!privacyEntity.content.isNullOrEmpty() && oldCount != null) {
                    privacyEntity.content =
                        if (isIncrease) (oldCount + 1).toString() else content
                    privacyEntity.time = System.currentTimeMillis()
                    dao.update(privacyEntity)
                } else {
                    privacyEntity.content = if (isIncrease) "1" else content
                    privacyEntity.time = System.currentTimeMillis()
                    dao.update(privacyEntity)
                }
            } else {
                // With no row in the current range, counters start at "1" and other categories
                // store the given content.
                privacyEntity = CollectPrivacyEntity()
                privacyEntity.category = category
                privacyEntity.content = if (isIncrease) "1" else content
                privacyEntity.time = System.currentTimeMillis()
                dao.insert(privacyEntity)
            }
        }.onFailure {
            FileLogger.debugWithTag(TAG, "innerInsertItem exception ${it.message}")
        }
    }

}
