/*
 * Base for untracked pool tasks: run logs the current thread's name, then calls the subclass's
 * runTask.
 */
package app.fileservice

import com.velvatra.common.utils.FileLogger

abstract class FileServiceRunnable(val name: String) : Runnable {

    override fun run() {
        FileLogger.debugWithTag(TAG, "run -> thread info = ${Thread.currentThread().name}")
        runTask()
    }

    protected abstract fun runTask()

    companion object {
        private const val TAG = "FileServiceRunnable"
    }
}
