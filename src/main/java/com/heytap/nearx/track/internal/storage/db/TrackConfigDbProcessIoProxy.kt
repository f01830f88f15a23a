/*
 * Forwards each config storage request to a content provider as an update call and hands the
 * results back asynchronously. Each request registers its callback with CallbackInvokeManager,
 * puts the returned id under "callbackID" in the ContentValues, and updates a URI built from the
 * module id and the method name. Answers arrive as change notifications under the provider URI.
 * The observer parses the notified URI, takes the matching callback by its key and runs it through
 * taskQueue. The last module id set seen in an answer is kept in moduleIds and extended by later
 * id inserts.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.util.Log
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.utils.PathCodec
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.internal.utils.TrackDataConverter
import com.heytap.nearx.track.internal.utils.log
import dbio.ITrackConfigDbIo
import executor.TaskExecutor

/**
 * @Description:  当前类用于支持IPC调用  因为需要返回结果，所以都是异步
 */

class TrackConfigDbProcessIoProxy : ITrackConfigDbIo {
    /**
     * Decoding and callback delivery are enqueued here rather than run inside onChange, which
     * executes on a handler bound to the main looper.
     */
    private val taskQueue = TaskExecutor()
    private val callbackInvokeManager by lazy { CallbackInvokeManager() }
    private val contentResolver = AppContext.instance.context().contentResolver
    /**
     * Stays null until the first "Set" answer arrives, and insertOrUpdateModuleIdData only adds to
     * it after that.
     */
    private var moduleIds: HashSet<Long>? = null

    /**
     * Registered in init with descendants enabled, so notifications for any path below the
     * provider URI reach onChange.
     */
    private val observer: ContentObserver =
        object : ContentObserver(Handler(AppContext.instance.context().mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                "TrackDataDbIO  onChange  isMainProcess :${ProcessUtil.isMainProcess()} and uri is $uri ".log("ProcessData")
                uri?.run {
                    val pathSegments = pathSegments
                    // Segment 2 is parsed as the key the callback was stored under, segment 3
                    // names the result kind and segment 4 holds the PathCodec-encoded payload, so
                    // the notified URI must have at least five segments.
                    val moduleId = pathSegments[2].toInt()
                    taskQueue.enqueue(object : TaskExecutor.Task() {
                        override fun run() {
                            val path = PathCodec.decode(pathSegments[4])
                            // Typed answers are delivered through a second enqueued task, while
                            // any other kind invokes its no-argument callback directly in this
                            // task.
                            when (pathSegments[3]) {
                                "ModuleConfig" -> {
                                    // The payload "unknown" means no config is stored, and it
                                    // yields null.
                                    val config = if ("unknown" == path) null else TrackDataConverter.toModuleConfig(
                                        path
                                    )
                                    val callback = callbackInvokeManager.takeCallback<ModuleConfig?>(moduleId)
                                    taskQueue.enqueue(ModuleConfigResultTask(callback, config))
                                    finish()
                                }
                                "Set" -> {
                                    val set = TrackDataConverter.toLongSet(path)
                                    // Replaces the cached set wholesale with the provider's
                                    // answer.
                                    moduleIds = set
                                    val callback = callbackInvokeManager.takeCallback<HashSet<Long>>(moduleId)
                                    taskQueue.enqueue(SetResultTask(callback, set))
                                    finish()
                                }
                                else -> {
                                    // When no callback is returned for this key, nothing is
                                    // invoked.
                                    callbackInvokeManager.takeUnitCallback(moduleId)?.invoke()
                                    finish()
                                }
                            }
                        }
                    })
                }


            }
        }

    /**
     * Registration happens at construction, so answers to requests sent right afterwards already
     * have a listener.
     */
    init {
        contentResolver.registerContentObserver(
            Uri.parse(TrackProviderKey.ConfigProviderURI),
            true, observer
        )
    }

    override fun queryModuleConfig(moduleId: Long, callback: ((ModuleConfig?) -> Unit)?) {
        val targetValue = ContentValues().apply {
            // Only the callback id travels to the provider, and the answer comes back through the
            // observer, not from this call.
            put("callbackID", callbackInvokeManager.addResultCallback(callback))
        }
        invokeConfigProvider(
            moduleId.toString(),
            "queryModuleConfig",
            targetValue
        )
    }

    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callback: (() -> Unit)?) {
        // The config's own fields fill the values, and the callback id is added beside them.
        val targetValue =
            TrackDataConverter.fromModuleConfig(config).apply {
                put("callbackID", callbackInvokeManager.addCallback(callback))
            }
        invokeConfigProvider(
            config.moduleId.toString(),
            "insertOrUpdateModuleConfig",
            targetValue
        )
    }

    override fun insertOrUpdateModuleIdData(
        idData: ModuleIdData,
        callback: (() -> Unit)?
    ) {
        // Keeps the cached id set in step with the insert before the provider answers, and nothing
        // is added while the cache is still null.
        moduleIds?.add(idData.moduleId)
        val targetValue =
            TrackDataConverter.fromModuleIdData(idData).apply {
                put("callbackID", callbackInvokeManager.addCallback(callback))
            }
        invokeConfigProvider(
            idData.moduleId.toString(),
            "insertOrUpdateModuleIdData",
            targetValue
        )
    }

    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {
        val targetValue = ContentValues().apply {
            put("callbackID", callbackInvokeManager.addResultCallback(callBack))
        }
        // Uses the literal "moduleId" in place of a numeric id, because this query is not about a
        // single module.
        invokeConfigProvider(
            "moduleId",
            "queryModuleIds",
            targetValue
        )
    }


    private fun invokeConfigProvider(
        moduleId: String,
        methodName: String,
        targetValue: ContentValues
    ) {
        // Example: moduleId "42" and methodName "queryModuleConfig" give
        // "<ConfigProviderURI>/42/queryModuleConfig".
        val updateUri = "${TrackProviderKey.ConfigProviderURI}/$moduleId/$methodName"
        // A failed update is logged and its callback, if any, still answers: a query with null.
        try {
            // The update's return value is ignored, and results come only from change
            // notifications.
            contentResolver.update(Uri.parse(updateUri), targetValue, null, null)
        } catch (e: Exception) {
            "invokeConfigProvider $updateUri  and  exception is ${Log.getStackTraceString(e)}".log("ProcessData")
            val callbackId = targetValue.getAsInteger("callbackID") ?: return
            // Query methods hold a one-argument callback, so it is wrapped to pass null, while
            // other methods use the no-argument callback as it is. Either way, a missing callback
            // ends the handler.
            val answer: () -> Unit = if (methodName.startsWith("query")) {
                callbackInvokeManager.takeCallback<Any?>(callbackId)?.let { callback -> { callback(null) } } ?: return
            } else {
                callbackInvokeManager.takeUnitCallback(callbackId) ?: return
            }
            // The failure answer is queued like a normal result, so callers receive failures on
            // the same queue as successes.
            taskQueue.enqueue(object : TaskExecutor.Task() {
                override fun run() {
                    answer()
                    finish()
                }
            })
        }
    }

}
