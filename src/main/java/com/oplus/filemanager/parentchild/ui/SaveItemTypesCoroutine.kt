/*
 * Runs the save of side category row counts on the IO dispatcher and suspends until the save
 * returns.
 */
package com.oplus.filemanager.parentchild.ui

import app.sidebar.SideCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveItemTypesCoroutine(newTypes: MutableList<SideCategory>) {
    withContext(Dispatchers.IO) {
        saveItemTypesLambda(newTypes)
    }
}
