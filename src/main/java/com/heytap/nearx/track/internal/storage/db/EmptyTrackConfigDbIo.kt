/*
 * Stands in for the module-config store without touching any storage. Queries answer null, and
 * writes do nothing but invoke their optional callback. Every callback runs synchronously on the
 * caller's thread.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import dbio.ITrackConfigDbIo

/**
 * EmptyTrackConfigDbIo  提供一个空实现
 */
class EmptyTrackConfigDbIo : ITrackConfigDbIo {

    companion object {

        /**
         * One shared instance, created on first access; the class holds no state.
         */
        val instance by lazy { EmptyTrackConfigDbIo() }
    }


    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        callBack?.invoke(null)
    }

    override fun insertOrUpdateModuleConfig(
        config: ModuleConfig,
        callBack: (() -> Unit)?
    ) {
        callBack?.invoke()
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        callBack?.invoke()
    }

    override fun queryModuleIds(callBack: (moduleIds: Set<Long>?) -> Unit) {
        callBack(null)
    }
}
