/*
 * Runs the sort-order refresh for reordered side categories on the IO dispatcher and suspends the
 * caller until the refresh returns.
 */
package com.oplus.filemanager.parentchild.ui

import app.sidebar.SideCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainParentFragment.itemDragCoroutine(newTypes: List<SideCategory>) {
    withContext(Dispatchers.IO) {
        itemDragUpdateCoroutine(newTypes)
    }
}
