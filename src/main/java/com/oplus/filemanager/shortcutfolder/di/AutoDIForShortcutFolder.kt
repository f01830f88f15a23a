package com.oplus.filemanager.shortcutfolder.di

import app.shortcut.res.ShortcutFolderBridge
import org.koin.core.module.Module
import org.koin.dsl.module
import shortcutapi.ShortcutFolderApi

object AutoDIForShortcutFolder {
    val shortcutFolderApi: Module = module {
        // The shortcut folders' API that the home screen and the pickers look up.
        single<ShortcutFolderApi>(createdAtStart = true) { ShortcutFolderBridge() }
    }
}
