/*
 * Runs trash scans, depth scans, cleans and category queries against a bound ISafeCleanAbility
 * service, with all state held in this singleton's fields. When the service connects,
 * onServiceConnected runs whichever task taskType names, through the matching do or query method.
 * Remote events arrive on scanListener and cleanListener, which fill trashCategories and forward
 * progress to the app callback for that task. A task finishes when a finishing event arrives, a
 * remote call throws, or the service disconnects; each of these resets taskType to TASK_NONE and
 * clears that task's buffers.
 */
package com.oplus.cleanhelper

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.coloros.clear.aidl.service.ISafeCleanAbility
import com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener
import com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
import com.coloros.phonemanager.safesdk.aidl.TrashClearCategory
import com.coloros.phonemanager.safesdk.aidl.TrashInfo
import listener.CleanCallback
import listener.DepthScanCallback
import listener.DepthTrashCategoryCallback
import app.listener.LifecycleCallback
import listener.ScanCallback
import listener.TrashCategoryCallback
import app.phone.PhoneManagerUtils

object CleanManager {
    private const val TAG = "CleanManager"
    /**
     * Task codes held in taskType; onServiceConnected uses them to choose the work to run, and
     * onServiceDisconnected uses them to choose which callback ends the task.
     */
    private const val TASK_NONE = 0
    private const val TASK_SCAN_TOTAL_TRASH = 1
    private const val TASK_CLEAN = 2
    private const val TASK_QUERY_CATEGORY = 3
    private const val TASK_SCAN_DEPTH_TRASH = 4
    private const val TASK_QUERY_DEPTH_CATEGORY = 5
    /**
     * Gates logDebug and the per-item loop in onTrashFound; logError always writes.
     */
    var debugEnabled = false

    /**
     * Null until onServiceConnected. Every remote call goes through ?., so with no service a task
     * method does nothing and fires neither its failure branch nor any callback.
     */
    private var cleanAbility: ISafeCleanAbility? = null
    /**
     * Set true on connect and false on disconnect or binder death.
     */
    private var bound = false
    private var callback: LifecycleCallback? = null
    private var scanCallback: ScanCallback? = null
    private var cleanCallback: CleanCallback? = null
    private var depthScanCallback: DepthScanCallback? = null
    private var trashCallback: TrashCategoryCallback? = null
    private var depthTrashCallback: DepthTrashCategoryCallback? = null
    /**
     * TASK_NONE means no task is running; every finishing, failing or disconnect path sets it back
     * to that.
     */
    private var taskType = TASK_NONE
    /**
     * Passed unchanged to startScan and scanWithTypes and may be null.
     */
    private var scanPath: String? = null
    /**
     * Types for a pending depth scan; cleared when the depth scan finishes, fails or disconnects.
     */
    private var depthTrashTypes: IntArray? = null
    /**
     * Categories whose mTrashInfoList doCleanup sends to the service; cleared on clean finish,
     * failure or disconnect.
     */
    private val pendingCategories: MutableList<TrashClearCategory> = ArrayList()
    /**
     * Keyed by mTrashType in arrival order; a repeated type replaces the earlier entry.
     */
    private val trashCategories: MutableMap<Int, TrashClearCategory?> = LinkedHashMap()

    val scanListener: ISafeCleanAbilityScanListener = object : ISafeCleanAbilityScanListener.Stub() {
        override fun onScanStarted() {
            logDebug("CleanManager-remoteCall onScanStart")
            // Cleared at scan start so categories from an earlier scan do not mix in.
            trashCategories.clear()
            scanCallback?.onScanStart()
        }

        override fun onCategoryFound(category: TrashClearCategory) {
            logDebug("CleanManager-remoteCall onTrashCategoryUpdate: type: " + category.mTrashType)
            trashCategories.put(category.mTrashType, category)
        }

        override fun onTrashFound(trashType: Int, trashInfoList: List<TrashInfo?>) {
            if (debugEnabled) {
                trashInfoList.forEach { info ->
                    logDebug(
                        "CleanManager-remoteCall onTrashInfoUpdate,trashType: " + trashType +
                                ",trashInfo: " + info
                    )
                }
            }
            // Items for a type with no earlier onCategoryFound are dropped; otherwise they are
            // appended to that category's own list.
            trashCategories.get(trashType)?.mTrashInfoList?.addAll(trashInfoList)
        }

        override fun onSizeCalculated(totalSize: Long) {
            logDebug("CleanManager-remoteCall size: " + totalSize)
            scanCallback?.onScanSize(totalSize)
        }

        // Ends a total scan. The callback receives this same map object, which is cleared right
        // after, so a receiver that keeps it must copy it first.
        override fun onScanPaused() {
            logDebug("CleanManager-remoteCall onScanFinish")
            taskType = TASK_NONE
            scanCallback?.onScanFinish(trashCategories)
            trashCategories.clear()
        }

        // Marks the start of a depth scan, not the end of a total scan.
        override fun onScanCompleted() {
            logDebug("CleanManager-remoteCall onScanDepthTrashStart")
            depthScanCallback?.onDepthScanStart()
        }

        override fun onPathScanned(path: String) = Unit

        // Per-type counts during a depth scan, forwarded unchanged.
        override fun onItemCounted(trashType: Int, count: Long) {
            logDebug("CleanManager-remoteCall onScanDepthTrashSize trashType：" + trashType + ",size:" + count)
            depthScanCallback?.onDepthScanSize(trashType, count)
        }

        // Ends a depth scan and drops the requested types.
        override fun onScanStopped() {
            logDebug("CleanManager-remoteCall onScanDepthTrashFinish")
            taskType = TASK_NONE
            depthTrashTypes = null
            depthScanCallback?.onDepthScanFinish()
        }
    }

    val cleanListener: ISafeCleanAbilityCleanListener = object : ISafeCleanAbilityCleanListener.Stub() {
        override fun onCleanStarted() {
            logDebug("CleanManager-remoteCall onCleanStart")
            cleanCallback?.onCleanStart()
        }

        // Ends a clean and empties the pending categories.
        override fun onCleanFinished() {
            logDebug("CleanManager-remoteCall onCleanFinish")
            taskType = TASK_NONE
            cleanCallback?.onCleanFinish()
            pendingCategories.clear()
        }
    }

    /**
     * Runs onBinderDied when the service process dies.
     */
    private val deathRecipient = IBinder.DeathRecipient { onBinderDied() }

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            logDebug("CleanManager-onServiceConnected curTaskType:" + taskType)
            bound = true
            cleanAbility = ISafeCleanAbility.Stub.asInterface(service)
            // A failed linkToDeath is ignored, and setup continues with no death notice.
            runCatching { service?.linkToDeath(deathRecipient, 0) }
            // Tells the lifecycle callback the service is ready before the pending task starts.
            callback?.onRelease()
            // Run the task that was requested before the service was bound
            when (taskType) {
                TASK_SCAN_TOTAL_TRASH -> doScan()
                TASK_CLEAN -> doCleanup()
                TASK_QUERY_CATEGORY -> queryTrashCategoryInfo()
                // Runs only when types were stored; with null, taskType stays
                // TASK_SCAN_DEPTH_TRASH and nothing is reported.
                TASK_SCAN_DEPTH_TRASH -> depthTrashTypes?.let { doScanDepth(it) }
                TASK_QUERY_DEPTH_CATEGORY -> queryDepthTrashCategoryInfo()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            logDebug("CleanManager-onServiceDisconnected curTaskType:" + taskType)
            bound = false
            // Ends the running task through its own callback, with null results where the callback
            // takes them, so the caller is not left waiting.
            when (taskType) {
                TASK_SCAN_TOTAL_TRASH -> {
                    scanCallback?.onScanFinish(null)
                    trashCategories.clear()
                }

                TASK_CLEAN -> {
                    cleanCallback?.onCleanFinish()
                    pendingCategories.clear()
                }

                TASK_QUERY_CATEGORY -> trashCallback?.onTrashCategoryInfo(null)
                TASK_SCAN_DEPTH_TRASH -> {
                    depthScanCallback?.onDepthScanFinish()
                    depthTrashTypes = null
                }

                TASK_QUERY_DEPTH_CATEGORY -> depthTrashCallback?.onDepthTrashCategoryInfo(null)
            }
            taskType = TASK_NONE
            // Tells the lifecycle callback the service is gone, after the task has been ended.
            callback?.onPrepare()
        }
    }

    /**
     * Only clears bound and removes the recipient; ending the task and calling the callbacks
     * happen only in onServiceDisconnected.
     */
    private fun onBinderDied() {
        logDebug("CleanManager-unlinkToDeath")
        bound = false
        unlinkDeathRecipient()
    }

    /**
     * The parameter shadows the field; this.depthTrashTypes in the failure branch refers to the
     * field.
     */
    private fun doScanDepth(depthTrashTypes: IntArray?) {
        logDebug("CleanManager-doScanDepth call cleanAbility " + (cleanAbility != null))
        runCatching {
            cleanAbility?.scanWithTypes(scanListener, depthTrashTypes, scanPath)
        }.onFailure { error ->
            logError("doScanDepth error " + error.message)
            taskType = TASK_NONE
            this.depthTrashTypes = null
            depthScanCallback?.onDepthScanFinish()
        }
    }

    private fun queryDepthTrashCategoryInfo() {
        logDebug("CleanManager-getDepthTrashCategoryInfo call cleanAbility " + (cleanAbility != null))
        val cacheTrashInfoMap: MutableMap<Int, Int> = LinkedHashMap()
        runCatching {
            // A raw map is read, and entries whose key or value is not an Int are skipped; {1→5,
            // "x"→2} yields {1→5}.
            val summary = cleanAbility?.cacheSummary ?: emptyMap<Any?, Any?>()
            for ((key, value) in summary) {
                if (key is Int && value is Int) {
                    cacheTrashInfoMap[key] = value
                }
            }
        }.onFailure { error -> logError("getDepthTrashCategoryInfo error " + error.message) }
        // Called even after a failure with whatever was collected, possibly an empty map. It is
        // never null here; null comes only from a disconnect.
        depthTrashCallback?.onDepthTrashCategoryInfo(cacheTrashInfoMap)
        taskType = TASK_NONE
    }

    private fun queryTrashCategoryInfo() {
        logDebug("CleanManager-getTrashCategoryInfo call cleanAbility " + (cleanAbility != null))
        val cacheTrashInfoMap: MutableMap<Int, String> = LinkedHashMap()
        runCatching {
            // Same filtering as the depth query, but values must be Strings; {2→"a", 3→4} yields
            // {2→"a"}.
            val summary = cleanAbility?.statistics ?: emptyMap<Any?, Any?>()
            for ((key, value) in summary) {
                if (key is Int && value is String) {
                    cacheTrashInfoMap[key] = value
                    logDebug("CleanManager-getTrashCategoryInfo:" + value)
                }
            }
        }.onFailure { error -> logError("getTrashCategoryInfo error " + error.message) }
        // Reports before resetting taskType, with a partial or empty map on failure.
        trashCallback?.onTrashCategoryInfo(cacheTrashInfoMap)
        taskType = TASK_NONE
    }

    private fun logDebug(message: String) {
        if (debugEnabled) {
            Log.d(TAG, message)
        }
    }

    private fun logError(message: String) {
        Log.e(TAG, message)
    }

    private fun unlinkDeathRecipient() {
        // Failure is ignored, and with no service it does nothing.
        runCatching { cleanAbility?.asBinder()?.unlinkToDeath(deathRecipient, 0) }
    }

    private fun doCleanup() {
        logDebug("CleanManager-doCleanup call cleanAbility " + (cleanAbility != null))
        // An empty list returns with no callback and leaves taskType unchanged.
        if (pendingCategories.isEmpty()) {
            logDebug("startCleanup,list is empty,return")
            return
        }
        // A failure in any call stops the remaining chunks and categories and skips the listener
        // registration. It is logged and the clean is ended with a finish callback.
        runCatching {
            pendingCategories.forEach { category ->
                val items: List<TrashInfo> = category.mTrashInfoList
                // Send the items to the service in chunks of 100
                for (chunk in PhoneManagerUtils.partitionList(items, 100)) {
                    cleanAbility?.cleanItems(category.mTrashType, chunk)
                }
            }
            // The clean listener is registered only after every chunk has been sent.
            cleanAbility?.registerCleanListener(cleanListener)
        }.onFailure { error ->
            logError("doCleanup fail " + error.message)
            taskType = TASK_NONE
            cleanCallback?.onCleanFinish()
            pendingCategories.clear()
        }
    }

    private fun doScan() {
        logDebug("CleanManager-doScan call cleanAbility " + (cleanAbility != null))
        runCatching {
            // With a null cleanAbility no scan starts and no callback fires.
            cleanAbility?.startScan(scanListener, scanPath)
        }.onFailure { error ->
            logError("doScan error " + error.message)
            // A failed start ends the scan with a null result, as a disconnect does.
            taskType = TASK_NONE
            scanCallback?.onScanFinish(null)
            trashCategories.clear()
        }
    }
}
