/*
 * Submits runnables to the thread pools under a string tag and tracks each one's Future so it can
 * be queried or cancelled by that tag. submitNormal and submitWithPriority go through submitTask,
 * which wraps the runnable in a ConcreteTask with this manager as its ResultCallback and passes it
 * to submitCancelable. onTaskFinished and cancelTask remove the tag from both maps. Every change
 * to the two maps is made while holding lock.
 */
package com.velvatra.common.thread

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.FileLogger
import app.thread.ConcreteTask
import app.thread.NamedRunnable
import app.thread.PriorityTask
import app.thread.ResultCallback
import app.thread.TaskListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import kotlin.LazyThreadSafetyMode

class ThreadManager(
    lifecycle: Lifecycle? = null
) : BaseLifeController, ResultCallback {

    /**
     * Maps each task tag to its Future; an entry is removed when the task finishes or is
     * cancelled.
     */
    private val futures = ConcurrentHashMap<String, Future<*>>()
    private val lock = Any()
    /**
     * Counts duplicate submissions that were dropped for each tag.
     */
    private val retryCounts = ConcurrentHashMap<String, Int>()

    init {
        // With no lifecycle, as in the shared instance, tasks stop only through cancelTask or
        // cancelAll.
        lifecycle?.addObserver(this)
    }

    override fun onTaskFinished(key: String) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        synchronized(lock) {
            futures.remove(key)
            retryCounts.remove(key)
        }
    }
    /**
     * 取消全部任务
     */
    fun cancelAll() {
        // The key view of a ConcurrentHashMap tolerates the removals that cancelTask makes during
        // this loop.
        futures.keys.forEach {
            cancelTask(it)
        }
    }

    /**
     * 按key取消任务
     * @param key 任务的key
     * @return 是否取消成功
     */
    fun cancelTask(key: String?): Boolean {
        if (TextUtils.isEmpty(key)) {
            return false
        }
        var cancelResult = false
        synchronized(lock) {
            val task: Future<*>? = futures[key]
            if (task != null) {
                // Counts as success when the task is already cancelled or done, or when an
                // interrupting cancel succeeds; the tag is removed in every case.
                if (task.isCancelled || task.isDone || task.cancel(true)) {
                    cancelResult = true
                }
                futures.remove(key)
                retryCounts.remove(key)
            }
            // A missing key gives null here, which is not a PriorityTask. Otherwise, the task is
            // dequeued from its pool, its wrapped callback receives the tag, and skipCallback is
            // set on it.
            if (task is PriorityTask) {
                ThreadPools.getExecutor(task.threadType).remove(task)
                val wrappedTask = task.wrappedTask
                if (wrappedTask != null) {
                    val callback = wrappedTask.callback
                    callback?.invoke(task.tag)
                }
                task.skipCallback = true
            }
        }
        return cancelResult
    }

    fun hasTask(key: String?): Boolean {
        // A tag is tracked only after its Future is stored, and it is removed once the task
        // finishes or is cancelled.
        return key != null && futures.containsKey(key)
    }

    /**
     * 提交任务，同一key的任务已存在时最多忽略3次重复提交
     * @param task 任务
     * @return 任务的key，用于取消
     */
    fun submitCancelable(task: PriorityTask?): String? {
        if (task == null) {
            FileLogger.infoWithTag("ThreadManager", "submitCancelable task null")
            return null
        }
        synchronized(lock) {
            val priorityTask: Future<*>? = futures[task.tag]
            val retryCount: Int = retryCounts.getOrDefault(task.tag, 0)
            // Duplicates are dropped while the count is below 3. For example, the first three
            // resubmissions raise the count 0→1→2→3 and return null. The fourth runs and replaces
            // the stored Future, and the count stays at 3 until the tag is finished or cancelled.
            if (priorityTask != null && retryCount < 3) { // 最多重试3次
                retryCounts[task.tag] = retryCount + 1
                return null
            }
        }
        // Submission happens outside the lock, so hasTask returns false for this tag until the put
        // below. A task that has already finished is not tracked: its onTaskFinished has run.
        val future = submitToExecutor(task, task.threadType)
        val key: String = task.tag
        if (future != null) {
            synchronized(lock) { if (!future.isDone) futures.put(key, future) }
        }
        return key
    }

    fun submitNormal(runnable: NamedRunnable?): String? {
        return submitWithPriority(runnable, ThreadType.NORMAL_THREAD, ThreadPriority.LOW)
    }

    /**
     * 提交任务
     *
     * @param runnable   需要执行的任务
     * @param threadType 线程类型
     * @param priority   任务优先级
     */
    fun submitWithPriority(
        runnable: NamedRunnable?, threadType: ThreadType?, priority: ThreadPriority?
    ): String? {
        return submitTask(runnable, threadType, priority, null)
    }

    /**
     * 执行任务
     * @param runnable 任务
     * @param threadType 任务类型
     * @param priority 任务优先级
     * @param callback 回调
     * @return 任务的key，用于取消
     */
    fun submitTask(
        runnable: NamedRunnable?,
        threadType: ThreadType?,
        priority: ThreadPriority?,
        callback: TaskListener?
    ): String? {
        if (runnable == null) {
            return null
        }
        // When no priority or thread type is given, LOW and NORMAL_THREAD are used.
        val realPriority = priority ?: ThreadPriority.LOW
        val realThreadType = threadType ?: ThreadType.NORMAL_THREAD
        // Passing this as the ResultCallback lets a completed task clear its own tracking entries.
        val task: ConcreteTask = ConcreteTask(runnable, callback, null, this)
        task.priority = realPriority
        task.threadType = realThreadType
        return submitCancelable(task)
    }

    // 执行任务
    private fun submitToExecutor(task: FutureTask<*>?, threadType: ThreadType): Future<*>? {
        return ThreadPools.getExecutor(threadType).submit(task)
    }

    override fun onDestroy() {
        // cancelTask takes the same lock again, which works because synchronized locks are
        // reentrant.
        synchronized(lock) {
            futures.keys.forEach {
                cancelTask(it)
            }
        }
    }

    companion object {
        /**
         * 单例对象
         */
        @get:JvmName("sharedInstance")
        val instance: ThreadManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ThreadManager()
        }

        @JvmStatic
        fun getInstance(): ThreadManager = instance
    }

}
