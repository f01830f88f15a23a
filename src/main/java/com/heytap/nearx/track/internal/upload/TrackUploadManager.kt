/*
 * Schedules per-module upload tasks onto per-module executors in four priority tiers. The
 * companion's uploadAll registers a lifecycle listener. On every app lifecycle change that
 * listener asks ContextManager for the tracked module ids and passes them to dispatchModules.
 * dispatchModules resets each module's counter and then enqueues a realtime, core, sub-core and
 * not-core task per module, in that order. enqueue looks up or lazily creates the module's
 * ModuleQueues in a shared concurrent map and picks the executor by the task's exact class.
 */
package com.heytap.nearx.track.internal.upload

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.common.AppLifeListener
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.upload.task.CoreUploadTask
import com.heytap.nearx.track.internal.upload.task.NotCoreUploadTask
import com.heytap.nearx.track.internal.upload.task.RealtimeUploadTask
import com.heytap.nearx.track.internal.upload.task.SubCoreUploadTask
import com.heytap.nearx.track.internal.upload.task.dao.BaseUploadTask
import executor.TaskExecutor
import com.heytap.nearx.track.internal.utils.isUploadEnabled
import com.heytap.nearx.track.internal.utils.log
import java.util.concurrent.ConcurrentHashMap

internal class TrackUploadManager {

    companion object {
        /**
         * Single shared manager that every companion entry point forwards to; the queue map lives
         * in the companion, so queues outlive any one call.
         */
        val instance = TrackUploadManager()

        fun uploadAll() {
            instance.registerAppLife()
        }

        fun dispatchModules(moduleIds: Iterable<Long>) {
            instance.dispatchModules(moduleIds)
        }

        fun startRealtimeModules(moduleIds: Iterable<Long>) {
            instance.startRealtimeUpload(moduleIds)
        }

        /**
         * Keyed by module id; entries are created on first use and never removed here, so each
         * module keeps the same four executors.
         */
        private val moduleQueues = ConcurrentHashMap<Long, ModuleQueues>()

        /**
         * Lock-free fast path: a plain map read, falling back to the synchronized creator only
         * when the module has no queues yet.
         */
        private fun getModuleQueues(moduleId: Long): ModuleQueues {
            val moduleQueue = moduleQueues[moduleId]
            return moduleQueue ?: createModuleQueues(moduleId)
        }

        /**
         * Synchronized on the companion so that two threads racing on a new module id end up
         * sharing one ModuleQueues; putIfAbsent keeps the first instance and the re-read returns
         * whichever was stored.
         */
        @Synchronized
        private fun createModuleQueues(moduleId: Long): ModuleQueues {
            if (moduleQueues[moduleId] == null) {
                moduleQueues.putIfAbsent(moduleId, ModuleQueues())
            }
            return moduleQueues[moduleId]
                ?: throw NullPointerException()
        }

        private fun <T : BaseUploadTask> enqueue(task: T) {
            val moduleQueues = getModuleQueues(task.moduleId)

            // Matches the task's exact runtime class, not its type hierarchy, so a subclass of one
            // of these four tasks falls into the else branch and throws.
            val taskExecutor =
                when (task.javaClass) {
                    RealtimeUploadTask::class.java -> {
                        moduleQueues.realtimeQueue
                    }
                    CoreUploadTask::class.java -> {
                        moduleQueues.coreQueue
                    }
                    SubCoreUploadTask::class.java -> {
                        moduleQueues.subCoreQueue
                    }
                    NotCoreUploadTask::class.java -> {
                        moduleQueues.notCoreQueue
                    }
                    else -> {
                        throw IllegalArgumentException("Not exists the task of ${task.javaClass.name}")
                    }
                }
            taskExecutor.execute(task)
        }
    }

    /**
     * Duplicate ids are collapsed by toSet, so each module's counter is reset once.
     */
    private fun stopModules(moduleIds: Iterable<Long>) {
        moduleIds.toSet().forEach {
            TrackContext.getInstance(it).resetCounter()
        }
    }

    private fun dispatchModules(moduleIds: Iterable<Long>) {
        stopModules(moduleIds)

        // 优先处理实时接口
        startRealtimeUpload(moduleIds)
        // 再处理核心接口
        startCoreUpload(moduleIds)
        // 再处理次核心接口
        startSubCoreUpload(moduleIds)
        // 最后处理非核心接口。
        startNotCoreUpload(moduleIds)
    }

    /**
     * 上传核心事件
     */
    private fun startCoreUpload(moduleIds: Iterable<Long>) {
        // Checked once per call; when uploads are disabled, no task of this tier is created for
        // any module.
        if (isUploadEnabled()) {
            // Set iteration drops repeated ids, e.g. ids [3, 3, 5] enqueue one core task for
            // module 3 and one for module 5.
            moduleIds.toSet().forEach {
                "moduleId=[$it], uploadModuleCore".log("UploadTaskStart")
                enqueue(CoreUploadTask(it))
            }
        }
    }

    private fun startSubCoreUpload(moduleIds: Iterable<Long>) {
        if (isUploadEnabled()) {
            moduleIds.toSet().forEach {
                "moduleId=[$it], uploadModuleSubCore".log("UploadTaskStart")
                enqueue(SubCoreUploadTask(it))
            }
        }
    }

    private fun startNotCoreUpload(moduleIds: Iterable<Long>) {
        if (isUploadEnabled()) {
            moduleIds.toSet().forEach {
                "moduleId=[$it], uploadModuleNotCore".log("UploadTaskStart")
                enqueue(NotCoreUploadTask(it))
            }
        }
    }

    /**
     * Also reachable directly through the companion's startRealtimeModules, which skips the
     * counter reset and the other three tiers.
     */
    private fun startRealtimeUpload(moduleIds: Iterable<Long>) {
        if (isUploadEnabled()) {
            moduleIds.toSet().forEach {
                "moduleId=[$it], uploadModuleRealtime".log("UploadTaskStart")
                enqueue(RealtimeUploadTask(it))
            }
        }
    }

    private fun uploadAll() {
        // The module id list arrives through a callback, so dispatch runs whenever ContextManager
        // invokes it, not necessarily before this method returns.
        ContextManager.instance.getTrackModuleIdList {
            dispatchModules(it)
        }
    }

    private fun registerAppLife() {
        // Every lifecycle change reported by AppLifeManager triggers a full dispatch of all
        // tracked modules.
        AppLifeManager.instance.addListener(object : AppLifeListener {
            override fun onChanged() {
                uploadAll()
            }
        })
    }

    /**
     * One executor per tier per module, so no two tiers or modules share a queue.
     */
    class ModuleQueues {
        val realtimeQueue = TaskExecutor()
        val coreQueue = TaskExecutor()
        val subCoreQueue = TaskExecutor()
        val notCoreQueue = TaskExecutor()
    }
}
