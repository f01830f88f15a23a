/*
 * Appends one private safe entry per call, whose flag mirrors
 * EncryptBoxPolicy.isEncryptBoxSupported(). The check runs on the injected dispatcher.
 */
package com.oplus.filemanager.main.ui.usecase

import com.velvatra.common.utils.EncryptBoxPolicy
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.main.ui.uistate.StorageState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrivateSafeStorageUseCase (val dispatcher: CoroutineDispatcher = Dispatchers.Default){
    companion object{
        private const val TAG = "GetPrivateSafeStorageUseCase"
    }
    suspend operator fun invoke(list: MutableList<StorageState>)  = withContext(dispatcher){
        // Both branches add an entry, so each call adds exactly one PrivateSafeStorage. Only the
        // supported path is logged.
        if (EncryptBoxPolicy.isEncryptBoxSupported()){
            FileLogger.debugWithTag(TAG,"ShowEncryptView")
            list.add(StorageState.PrivateSafeStorage(true))
        }else {
            list.add(StorageState.PrivateSafeStorage(false))
        }
    }
}
