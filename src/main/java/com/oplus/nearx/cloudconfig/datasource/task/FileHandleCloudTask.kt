/*
 * Moves a downloaded temp file to the config's fixed-type path and checks that the result is
 * readable, reporting steps, results and errors to the optional TaskStat. call() runs decompress2
 * and then checkFile, and returns the saved file's absolute path whatever the outcome. execute
 * hands this Callable to ThreadTaskManager with a 30-second timeout and runs the callback in every
 * result state. The shared busyFlag lets the first claimant copy while later calls reuse an
 * existing target, and checkFile clears it.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.ConfigItem
import com.oplus.nearx.cloudconfig.bean.FileStreams
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.threadtask.ResultState
import com.oplus.threadtask.TaskCallback
import com.oplus.threadtask.ThreadTaskManager
import java.io.File
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class FileHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: TaskData,
        private val taskStat: TaskStat?
) : Callable<String> {

    private val LOG_TAG="FileHandleCloudTask"

    /**
     * Set by the first compareAndSet in decompress2 and reset by checkFile when the file exists.
     */
    private val busyFlag = AtomicBoolean(false)
    /**
     * Resolved from the task data on first access; it may be null, and getFilePath then uses
     * default values.
     */
    val configItem: ConfigItem? by lazy {
        data.configItem()
    }

    //核查本地文件是否可读
    fun checkFile(file: File) {
        // Checking only records stats and returns nothing, so call reports the path even if the
        // file is missing or unreadable.
        if (file.exists()) {
            taskStat?.recordStep(3)

            try {
                file.setWritable(true)
                busyFlag.set(false)
                // Result 4 is recorded only for a readable file; an unreadable one leaves just
                // step 3.
                if (file.canRead()) {
                    taskStat?.recordResult(4, getFilePath())
                }
            } catch (e: SQLException) {
                taskStat?.recordError(e)
            }
        }
    }

    fun getFilePath(): String {
        // The type argument is always 2 here rather than taken from the item; a null item gives id
        // "" and version -1, e.g. configFilePath("", -1, 2).
        return dirConfig.configFilePath(configItem?.configId() ?: "", configItem?.version() ?: -1, 2)
    }

    /**
     * Never returns null: with failed task data the target is returned as it already stands, and
     * after a failed copy it has been deleted.
     */
    fun decompress2(taskData: TaskData): File {
        val savedFile = File(getFilePath())
        if (taskData.isSuccess()) {
            taskStat?.recordStep(2)
            val compareAndSet = busyFlag.compareAndSet(false, true)
            // If another call holds the flag and the target exists, that file is reused and only
            // the temp file is removed.
            if (!compareAndSet && savedFile.exists()) {
                File(taskData.tempFilePath() ?: "").run {
                    if (this.exists()) {
                        this.delete()
                    }
                }
                return savedFile
            }
            //尽量保证解压目录的存在
            savedFile.parentFile?.run {
                if (!this.exists()) {
                    this.mkdirs()
                }
            }
            // On any failure the partial target is deleted, so checkFile then finds no file and
            // nothing beyond the error is recorded.
            try {
                val sink = FileStreams.bufferedSink(FileStreams.fileSink(savedFile))
                try {
                    val source = FileStreams.bufferedSource(FileStreams.fileSource(File(taskData.tempFilePath() ?: "")))
                    try {
                        sink.writeAll(source)
                        sink.flush()
                    } finally {
                        source.close()
                    }
                } finally {
                    sink.close()
                }
                // The temp file is removed only after the copy succeeds.
                File(taskData.tempFilePath()).delete()
            } catch (e: Exception) {
                taskStat?.recordError(e)
                savedFile.delete()
            }
        }
        return savedFile
    }

    /**
     * Submits this task with a 30-second timeout; the callback runs once whether the pool reports
     * success, failure or another state.
     */
    fun execute(callback: () -> Unit) {
        ThreadTaskManager.getInstance().submit(this, object : TaskCallback<String>() {
            override fun onResult(resultState: ResultState?, data: String?, thread: Thread?, throwable: Throwable?) {
                when (resultState) {
                    ResultState.SUCCESS -> {
                        dirConfig.printLog("线程池执行任务成功,线程 : ${thread?.name}",LOG_TAG,throwable)
                        callback()
                    }
                    ResultState.FAIL -> {
                        dirConfig.printLog("线程池执行任务失败,线程 : ${thread?.name}",LOG_TAG,throwable)
                        callback()
                    }
                    else -> {//线程池执行异常，必须得执行回调
                        dirConfig.printLog("线程池执行任务异常,线程 : ${thread?.name}",LOG_TAG,throwable)
                        callback()
                    }
                }
            }

        }, false, 30, TimeUnit.SECONDS)
    }

    /**
     * The path is returned even when the copy failed or the file is unreadable; checkFile's
     * outcome reaches only TaskStat.
     */
    override fun call(): String {
        val savedFile = decompress2(data)
        checkFile(savedFile)
        return savedFile.absolutePath
    }

}
