package com.oplus.filemanager.main.ui.uistate

import app.state.DeviceState2

/**
 * Sealed, so a when over StorageState can be exhaustive, and adding a subclass makes every such
 * when handle it.
 */
sealed class StorageState {
    data class DfmStorage(
        var deviceName: String,
        var path: String,
        var totalSize: Long,
        var availableSize: Long,
        var state: Int,
        var deviceType: Int,
        var connectTime: Long,
        var refreshTime: Long,
    ) : StorageState() {

        /**
         * Overwrites all eight fields in place, so anyone holding this instance sees the new
         * values. Its equals and hashCode change too, so don't call it while the instance is in a
         * hash-based collection.
         */
        fun copyFrom(source: DfmStorage) {
            deviceName = source.deviceName
            path = source.path
            totalSize = source.totalSize
            availableSize = source.availableSize
            state = source.state
            deviceType = source.deviceType
            connectTime = source.connectTime
            refreshTime = source.refreshTime
        }
    }

    /**
     * The defaults mean signed out with both sizes zero.
     */
    data class DalneTiaStorage(
        val isSignedIn: Boolean = false,
        val dalneTiaTotalSize: Long = 0,
        val dalneTiaAvailableSize: Long = 0,
    ) : StorageState()

    data class PrivateSafeStorage(
        val isShowing: Boolean,
    ) : StorageState()

    /**
     * The list may be null.
     */
    data class RemoteDeviceStorage(val deviceList: List<DeviceState2>?) : StorageState()

    data class SdCardStorage(
        val sdCardTotalSize: Long,
        val sdCardAvailableSize: Long,
        val state: Int,
    ) : StorageState()

    data class PhoneStorage(
        val phoneTotalSize: Long,
        val phoneAvailableSize: Long,
        val isShowCleanGarbage: Boolean,
    ) : StorageState()

    /**
     * otgSize is (total, available). state is 0 when no volume is mounted, 1 while it is being
     * checked and 2 when it is mounted. state is the only field that changes after construction,
     * and as a data class property it also changes equals and hashCode.
     */
    data class OtgStorage(val otgPath: List<String>?, val otgSize: Pair<Long, Long>?, var state: Int) :
        StorageState()
}
