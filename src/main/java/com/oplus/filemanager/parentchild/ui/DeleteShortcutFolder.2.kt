package com.oplus.filemanager.parentchild.ui

import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteShortcutFolder(folderId: Long, callback: Consumer<Any?>) {
    // Moves the blocking work onto the IO pool; suspends until it returns.
    withContext(Dispatchers.IO) {
        runDeleteShortcutFolder(folderId, callback)
    }
}
