package com.oplus.filebrowser.morestorage

/** The file browser's "more storage" page lists the same items as the path picker's. */
typealias MoreStorageItem = storage.StorageItem
