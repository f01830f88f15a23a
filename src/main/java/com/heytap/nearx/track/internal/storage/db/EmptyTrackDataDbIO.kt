/*
 * Stands in for the tracking-event store: nothing is stored or read. Every counting callback
 * reports 0 affected rows, and list queries report null instead of an empty list. Callbacks run
 * synchronously on the caller's thread, and one lazily created instance is shared.
 */
package com.heytap.nearx.track.internal.storage.db

import bean.TrackBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import dbio.ITrackDataDbIo

/**
 * EmptyTrackDataDbIO
 *
 * 默认的空实现
 */
class EmptyTrackDataDbIO : ITrackDataDbIo {

    companion object {
        val instance by lazy { EmptyTrackDataDbIO() }
    }

    /**
     * This method takes no callback, so account data passed here is simply dropped.
     */
    override fun mergeAccountData(trackAccountData: TrackAccountData) {
    }

    override fun insertBeans(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun deleteBeans(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun updateUploadTryCount(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    /**
     * Reports null rather than an empty list, whatever the limit.
     */
    override fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        callBack(null)
    }

    override fun <T : TrackBean> queryBeansAsync(
        fromId: Long,
        limit: Int,
        clz: Class<T>,
        callBack: (List<T>?) -> Unit
    ) {
        // Null for any start id, limit or class.
        callBack(null)
    }


}
