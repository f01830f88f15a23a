package manager

import android.net.Uri
import android.os.Handler
import android.os.Looper
import db.TaskDbHelper
import model.TaskInfo
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The files being prepared for the web viewer, by path. A task becomes ready once its url is
 * known: the viewer shows the local file itself, so the url is the file's own file:// address.
 * Listeners hear on the main thread when a task is ready or has failed.
 */
class PreviewManager private constructor() {

    interface PreviewListener {
        /** The task's url is set. */
        fun onPreviewReady()
        fun onPreviewFailed()
    }

    private val tasks = ConcurrentHashMap<String, TaskInfo>()
    private val listeners = ConcurrentHashMap<String, PreviewListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun findTaskByPath(path: String): TaskInfo? = tasks[path]

    fun findTaskByTaskId(taskId: String): TaskInfo? = tasks.values.firstOrNull { it.taskId == taskId }

    /** Keeps the task in memory and in the task table. */
    fun addTask(task: TaskInfo) {
        val path = task.path ?: return
        tasks[path] = task
        TaskDbHelper.save(task.toEntity())
    }

    fun registerListener(path: String, listener: PreviewListener) {
        listeners[path] = listener
    }

    fun unregisterListener(path: String) {
        listeners.remove(path)
    }

    fun startPreview(task: TaskInfo) {
        val file = task.path?.let { File(it) }
        if (file != null && file.isFile) {
            task.url = Uri.fromFile(file).toString()
            task.progress = 100
            task.state = TaskInfo.STATE_READY
        } else {
            task.state = TaskInfo.STATE_FAILED
        }
        addTask(task)
        notifyListener(task)
    }

    /** Starts again the task of this id, if one is known. */
    fun resumePreview(taskId: String) {
        findTaskByTaskId(taskId)?.let { startPreview(it) }
    }

    /** Without a network the task fails; its notification offers to retry. */
    fun onNetworkUnavailable(task: TaskInfo) {
        task.state = TaskInfo.STATE_FAILED
        addTask(task)
        NotificationHelper.getInstance().notify(task)
        notifyListener(task)
    }

    private fun notifyListener(task: TaskInfo) {
        val listener = task.path?.let { listeners[it] } ?: return
        mainHandler.post {
            if (task.state == TaskInfo.STATE_READY) listener.onPreviewReady() else listener.onPreviewFailed()
        }
    }

    companion object {
        private val shared by lazy { PreviewManager() }

        fun getInstance(): PreviewManager = shared
    }
}
