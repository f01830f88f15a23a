package com.oplus.filemanager.melvirex.ui

/**
 * UI state for FileDrive list.
 */
data class FileDriveUiState(
    var isTencentDocs: Boolean = true,
    var isAuthorization: Boolean = false,
    var authUrl: String = "",
    var docsItems: MutableList<Any?> = mutableListOf(),  // List<DriveItem>
    var start: Int = 0,
    var next: Int = -1,
    val exception: Throwable? = null,
)
