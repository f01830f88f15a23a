package com.oplus.filemanager.recent.utils

/**
 * Load types of RecentFileObserver.startLoad; each equals the TypedResult.mType its task reports.
 */
object RecentFileLoadType {
    const val TYPE_CACHE = 0
    const val TYPE_MEDIA = 1
    const val TYPE_LOCAL = 2
}
