package com.heytap.nearx.track.internal.storage.db

import executor.TaskExecutor

/**
 * Delivers a queried set of module ids to its callback on the task queue.
 */
class SetResultTask(
    private val callback: ((HashSet<Long>) -> Unit)?,
    private val set: HashSet<Long>
) : TaskExecutor.Task() {
    override fun run() {
        // A null callback means the caller ignores the result.
        callback?.invoke(set)
        finish()
    }
}
