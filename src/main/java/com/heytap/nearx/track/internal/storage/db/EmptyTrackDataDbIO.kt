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
        /**
         * Shared stateless instance, created on first access.
         */
        val instance by lazy { EmptyTrackDataDbIO() }
    }

    /**
     * Drops the data silently; nothing is persisted.
     */
    override fun insertOrUpdateAccountData(trackAccountData: TrackAccountData) {
    }

    override fun insertTrackBeans(beanList: List<TrackBean>, callBack: ((Int?) -> Unit)?) {
        // Zero rows affected, reported synchronously so callers still get their callback.
        callBack?.invoke(0)
    }

    override fun deleteExcessData(limit: Long, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun deleteOldData(limit: Long, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun removeTrackBeans(beanList: List<TrackBean>, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun updateTrackBeans(beanList: List<TrackBean>, callBack: ((Int?) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun queryTrackAccountData(limit: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        // Null means no account data, the same as an empty store.
        callBack(null)
    }

    override fun <T : TrackBean> queryTrackBeans(
        moduleId: Long,
        limit: Int,
        clazz: Class<T>,
        callBack: (List<T>?) -> Unit
    ) {
        // Null for any module, limit or class.
        callBack(null)
    }


}
