/*
 * Holds one remote load's inputs, its error code, the sorted list and the path-keyed map.
 */
package com.oplus.filemanager.category.remotedevice.loader

import app.base.RemoteFileBean
import app.state.StateChecks

data class RemoteLoadResult(var deviceId: String?, var currentDir: String?, var currentPage: Long) {
    /**
     * Stays -1 until a load stage sets it.
     */
    var errorCode: Int = -1

    var fileList: List<RemoteFileBean> = mutableListOf()

    var fileMap: HashMap<Int?, RemoteFileBean?> = hashMapOf()

    fun isFailed(): Boolean = StateChecks.isFailed(errorCode)

    fun isCompleted(): Boolean = StateChecks.isCompleted(errorCode)
}
