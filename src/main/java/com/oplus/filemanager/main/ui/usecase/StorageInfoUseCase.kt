/*
 * Adds the single result of StorageInfoUtils.getDalneTiaStorage() to the caller's list. The value
 * is computed on the injected dispatcher, which defaults to Dispatchers.Default.
 */
package com.oplus.filemanager.main.ui.usecase

import com.oplus.filemanager.main.ui.uistate.StorageState
import com.oplus.filemanager.main.utils.StorageInfoUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StorageInfoUseCase (val dispatcher: CoroutineDispatcher = Dispatchers.Default){
    suspend fun loadStorageInfo(list: MutableList<StorageState>)=withContext(dispatcher){
        StorageInfoUtils.getDalneTiaStorage().let { list.add(it) }
    }
}
