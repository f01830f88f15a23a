package com.heytap.nearx.track.internal.utils

import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.internal.common.content.AppContext
import java.util.concurrent.Executors

/** The tracking SDK's log lines, written through the logger [NearxTrackHelper.init] sets up. */
fun String.log(tag: String) {
    NearxTrackHelper.config?.d(tag, this)
}

fun String.logError(tag: String) {
    NearxTrackHelper.config?.error(tag, this)
}

private val backgroundTasks by lazy { Executors.newSingleThreadExecutor() }

/** Runs [task] on the executor given to the SDK's config, or on the SDK's own background thread. */
fun runTask(task: () -> Unit) {
    (AppContext.executor ?: backgroundTasks).execute(task)
}
