/*
 * Holds backed-up settings. Every property has a default, so a BackupBean can be built without
 * arguments.
 */
package com.oplus.filemanager.backuprestore

import androidx.annotation.Keep

@Keep
data class BackupBean(
        val key: String? = null,
        val settingValue: Boolean? = false,
        val scanMode: Int = 0,
        val recordSortMode: Int = 0,
        val isDesc: Boolean? = false,
)
