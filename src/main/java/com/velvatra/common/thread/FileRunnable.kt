package com.velvatra.common.thread

/**
 * Task wrapper which sets the thread name before running the task.
 *
 * @param runnable Task Object
 * @param tag tag of the task
 */
open class FileRunnable(
    private val runnable: Runnable,
    private val tag: String,
    private val nameCallback: ((String) -> Unit)? = {}
) : Runnable {
    // setThreadName must be called before run, otherwise the thread gets this initial value.
    private var threadName: String = ""

    override fun run() {
        // Renames the pooled thread. The old name is not restored afterwards.
        Thread.currentThread().name = threadName
        runnable.run()
    }

    fun getTag(): String {
        return this.tag
    }

    fun getNameCallback(): ((String) -> Unit)? {
        return this.nameCallback
    }

    fun setThreadName(name: String) {
        threadName = name
    }
}
