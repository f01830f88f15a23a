/*
 * Declares a Koin module that binds FileOperations to the StorageCallbackImpl object, created
 * eagerly when Koin starts rather than on first injection.
 */
package com.oplus.fileservice.di

import androidx.annotation.Keep
import app.fileops.FileOperations
import org.koin.core.module.Module
import org.koin.dsl.module
import app.scopes.StorageCallbackImpl

/**
 * 自动化DI类
 */
@Keep
class AutoDIForFileService {

    val fileServiceModule: Module = module {
        single<FileOperations>(createdAtStart = true) { StorageCallbackImpl }
    }
}
