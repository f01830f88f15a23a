package model

import entity.TaskEntity

/**
 * A file being previewed in the web viewer (and the download of its converted copy): the file,
 * the task id, the viewer's url, where a saved copy goes, its notification and progress.
 */
class TaskInfo {
    var path: String? = null
    var fileName: String? = null
    var taskId: String? = null
    var url: String? = null
    var savePath: String? = null
    var headers: Map<String, String> = emptyMap()
    var notificationId: Int = -1
    var progress: Int = 0
    var state: Int = STATE_WAITING

    fun toEntity(): TaskEntity =
        TaskEntity(path ?: "", fileName, taskId, url, savePath, notificationId, progress, state)

    override fun toString(): String = "TaskInfo(path=$path, taskId=$taskId, url=$url, state=$state)"

    companion object {
        const val STATE_WAITING = 0
        const val STATE_READY = 1
        const val STATE_FAILED = 2

        fun fromEntity(entity: TaskEntity): TaskInfo = TaskInfo().apply {
            path = entity.path
            fileName = entity.fileName
            taskId = entity.taskId
            url = entity.url
            savePath = entity.savePath
            notificationId = entity.notificationId
            progress = entity.progress
            state = entity.state
        }
    }
}
