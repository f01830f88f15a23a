package listener

import com.coloros.phonemanager.safesdk.aidl.TrashClearCategory

/** Progress of a full junk scan that CleanManager runs in the phone manager's clean-up service. */
interface ScanCallback {
    fun onScanStart()

    fun onScanSize(totalSize: Long)

    /** The categories found by trash type; null when the service went away during the scan. */
    fun onScanFinish(categories: Map<Int, TrashClearCategory?>?)
}

/** Progress of a clean-up CleanManager sent to the service. */
interface CleanCallback {
    fun onCleanStart()

    fun onCleanFinish()
}

/** Progress of a scan of the chosen trash types (depth scan). */
interface DepthScanCallback {
    fun onDepthScanStart()

    fun onDepthScanSize(trashType: Int, count: Long)

    fun onDepthScanFinish()
}

/** The service's cached summary by trash type (its text), null when the service went away. */
interface TrashCategoryCallback {
    fun onTrashCategoryInfo(info: Map<Int, String>?)
}

/** The service's cached item counts by trash type, null when the service went away. */
interface DepthTrashCategoryCallback {
    fun onDepthTrashCategoryInfo(info: Map<Int, Int>?)
}
