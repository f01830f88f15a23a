package dbio

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData

/**
 * Storage of the tracking SDK's module settings and module ids: the database in the main process,
 * a provider proxy in the others, or an empty one. Results come back through the callbacks.
 */
interface ITrackConfigDbIo {
    fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?)

    fun insertOrUpdateModuleConfig(config: ModuleConfig, callBack: (() -> Unit)?)

    fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?)

    fun queryModuleIds(callBack: (moduleIds: Set<Long>?) -> Unit)
}
