package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import executor.TaskExecutor

/**
 * Delivers a queried module config, or null when none is stored, to its callback on the task queue.
 */
class ModuleConfigResultTask(
    private val callback: ((ModuleConfig?) -> Unit)?,
    private val config: ModuleConfig?
) : TaskExecutor.Task() {
    override fun run() {
        // The config may be null when nothing is stored, and a null callback skips delivery.
        callback?.invoke(config)
        finish()
    }
}
