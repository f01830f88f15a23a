/*
 * Runs the build task on the given dispatcher, so the caller chooses the thread, and suspends
 * until the build has passed its data on.
 */
package com.oplus.filemanager.recent.ui

import app.result.ExpandGroupItemEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class RecentDataLoadTask(
    private val dispatcher: CoroutineDispatcher, 
    private val list: List<ExpandGroupItemEntity>?, 
    private val model: MainRecentViewModel
) {
    suspend operator fun invoke() {
        withContext(dispatcher) {
            RecentDataBuildTask(list, model).invoke()
        }
    }
}
