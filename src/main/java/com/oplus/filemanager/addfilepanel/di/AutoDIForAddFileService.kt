/*
 * Koin module binding AddFilePanelOpener as the AddFileService singleton, created eagerly at
 * startup.
 */
package com.oplus.filemanager.addfilepanel.di

import androidx.annotation.Keep
import app.addfile.AddFileService
import app.addfile.AddFilePanelOpener
import org.koin.dsl.module

@Keep
object AutoDIForAddFileService {
    val fileServiceModule = module {
        single<AddFileService>(createdAtStart = true) { AddFilePanelOpener }
    }
}
