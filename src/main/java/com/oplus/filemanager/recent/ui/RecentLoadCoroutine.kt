/*
 * Applies a rename on the IO dispatcher by renaming the entry at the first bean's path in the view
 * model's current source list and republishing that list, then calls setLoadType(1) once back on
 * the caller's context.
 */
package com.oplus.filemanager.recent.ui

import app.base.BaseFileBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RecentLoadCoroutine(
    private val model: MainRecentViewModel,
    private val list: List<BaseFileBean>,
    private val extra: Any?
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            // With no RecentViewState yet, an empty list is renamed and published.
            val oldList = (model.selectionLiveData.value as? MainRecentViewModel.RecentViewState)?.sourceList ?: ArrayList()
            val oldPath = list[0].path.orEmpty()
            // extra carries the new name as the first element of a pair
            val newName = (extra as kotlin.Pair<*, *>).first as? String
            model.renameSelectedItem(oldList, oldPath, newName.orEmpty())
            model.setUiData(oldList)
        }
        model.setLoadType(1)
    }
}
