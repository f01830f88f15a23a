/*
 * Copies a downloaded temp file to the config's final path, then opens it read-only as SQLite to
 * confirm it is a usable database, reporting steps, results and errors to the optional TaskStat.
 * call() runs decompress and then verifyDatabase, and returns the check's outcome paired with the
 * target path. execute hands this Callable to ThreadTaskManager with a 30-second timeout and runs
 * the callback whatever state the pool reports. The shared busyFlag lets the first claimant do the
 * copy; later calls reuse an existing target, and verifyDatabase clears the flag.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import android.database.sqlite.SQLiteDatabase
import com.oplus.nearx.cloudconfig.bean.ConfigItem
import com.oplus.nearx.cloudconfig.bean.FileStreams
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.threadtask.ResultState
import com.oplus.threadtask.TaskCallback
import com.oplus.threadtask.ThreadTaskManager
import java.io.File
import android.database.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class DatabaseHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: TaskData,
        private val taskStat: TaskStat?
) : Callable<Pair<Boolean, String>> {
    private val LOG_TAG="DatabaseHandleCloudTask"

    /**
     * Claimed by the first decompress call through compareAndSet; while it stays true and the
     * target already exists, later calls skip copying. verifyDatabase resets it to false once the
     * open call returns.
     */
    private val busyFlag = AtomicBoolean(false)
    /**
     * Resolved from the task data on first access; it may be null, and getFilePath then falls back
     * to default values.
     */
    val configItem: ConfigItem? by lazy {
        data.configItem()
    }

    //核查本地db完整性
    fun verifyDatabase(file: File): Boolean {
        // A missing file fails verification without recording any step.
        if (file.exists()) {
            taskStat?.recordStep(3)

            try {
                file.setWritable(true)
                // Opening read-only is the check itself: an SQLException here marks the file as
                // not a valid database and leads to false.
                val database = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
                busyFlag.set(false)
                if (database.isOpen) {
                    database.close()
                    // Step 3 marks the start of verification and result 4 carries the final path,
                    // so stats can tell an opened file from one that never got this far.
                    taskStat?.recordResult(4, getFilePath())
                    return true
                }
            } catch (e: SQLException) {
                taskStat?.recordError(e)
            }
        }
        return false
    }

    fun getFilePath(): String {
        // A null configItem gives configId "", version -1 and type 0; an item with id "a", version
        // 3 and type 1 maps to configFilePath("a", 3, 1).
        return dirConfig.configFilePath(configItem?.configId() ?: "", configItem?.version() ?: -1, configItem?.type() ?: 0)
    }

    fun decompress(taskData: TaskData): File? {
        // Failed task data yields null, which call turns into a false result without touching any
        // file.
        if (taskData.isSuccess()) {
            taskStat?.recordStep(2)
            val firstThreadHandle = busyFlag.compareAndSet(false, true)
            val savedFile = File(getFilePath())
            // When another call already holds the flag and the target exists, that copy is reused
            // and only the redundant temp file is removed.
            if (!firstThreadHandle && savedFile.exists()) {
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
            // Nested finally blocks close the source before the sink, so both are released even if
            // writeAll or flush throws; any failure is recorded and returns null.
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
                // The temp file is deleted only after a successful copy.
                File(taskData.tempFilePath()).delete()
            } catch (e: Exception) {
                taskStat?.recordError(e)
                return null
            }
            return savedFile
        }
        return null
    }


    /**
     * Submits this task with a 30-second timeout; the callback runs once for success, failure or
     * any other state, so the caller is notified in every outcome the pool reports.
     */
    fun execute(callback: () -> Unit) {
        ThreadTaskManager.getInstance().submit(this, object : TaskCallback<Pair<Boolean, String>>() {
            override fun onResult(resultState: ResultState?, data: Pair<Boolean, String>?, thread: Thread?, throwable: Throwable?) {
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
     * Order matters: verification needs the file that decompress produced, and a null from
     * decompress becomes false, while the path is returned either way.
     */
    override fun call(): Pair<Boolean, String> {
        val decompress = decompress(data)
        val verifyDatabase = decompress?.let {
            verifyDatabase(it)
        } ?: false
        return Pair(verifyDatabase, getFilePath())
    }

}
