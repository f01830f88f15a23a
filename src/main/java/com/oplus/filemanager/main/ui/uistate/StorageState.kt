package com.oplus.filemanager.main.ui.uistate

/**
 * Sealed, so a when over StorageState can be exhaustive, and adding a subclass makes every such
 * when handle it.
 */
sealed class StorageState {
    data class DFMStorage(
        private var deviceName: String,
        private var path: String,
        private var totalSize: Long,
        private var availableSize: Long,
        private var state: Int,
        private var deviceType: Int,
        private var connectTime: Long,
        private var refreshTime: Long,
    ) : StorageState() {

        fun getAvailableSize(): Long {
            return availableSize
        }

        fun getConnectTime(): Long {
            return connectTime
        }

        fun getDeviceName(): String {
            return deviceName
        }

        fun getDeviceType(): Int {
            return deviceType
        }

        fun getPath(): String {
            return path
        }

        fun getRefreshTime(): Long {
            return refreshTime
        }

        fun getState(): Int {
            return state
        }

        fun getTotalSize(): Long {
            return totalSize
        }

        /**
         * Overwrites all eight fields in place, so anyone holding this instance sees the new
         * values. Its equals and hashCode change too, so don't call it while the instance is in a
         * hash-based collection.
         */
        fun copyFrom(source: DFMStorage) {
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
        private var isSingedIn: Boolean = false,
        private var dalneTiaTotalSize: Long = 0,
        private var dalneTiaAvailableSize: Long = 0,
    ) : StorageState() {
        fun isSignedIn(): Boolean {
            return isSingedIn
        }
    }

    data class PrivateSafeStorage(
        private var isShowing: Boolean,
    ) : StorageState() {
        fun isShowing(): Boolean {
            return isShowing
        }
    }

    /**
     * The list may be null and getDeviceList returns the stored reference.
     */
    data class RemoteDeviceStorage(private val deviceList: List<*>?) : StorageState() {
        fun getDeviceList() = deviceList
    }

    data class SDCardStorage(
        private val sdCardTotalSize: Long,
        private val sdCardAvailableSize: Long,
        private val state: Int,
    ) : StorageState() {
        fun getSdCardAvailableSize() = sdCardAvailableSize
        fun getSdCardTotalSize() = sdCardTotalSize
        fun getState() = state
    }

    data class PhoneStorage(
        private val phoneTotalSize: Long,
        private val phoneAvailableSize: Long,
        val showCleanGarbage: Boolean,
    ) : StorageState() {
        fun getPhoneAvailableSize() = phoneAvailableSize
        fun getPhoneTotalSize() = phoneTotalSize
    }

    data class OTGStorage(private var otgPath: List<*>?, private var otgSize: Pair<*, *>?, private var state: Int) :
        StorageState() {
        fun getOtgPath() = otgPath
        fun getOtgSize() = otgSize
        fun getState() = state

        /**
         * This is the only field here that changes after construction, and as a data class
         * property it also changes equals and hashCode.
         */
        fun setState(state: Int) {
            this.state = state
        }
    }
}
