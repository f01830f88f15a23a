package entity

/** A preview task as the task table stores it, one row per file path. */
data class TaskEntity(
    val path: String,
    val fileName: String?,
    val taskId: String?,
    val url: String?,
    val savePath: String?,
    val notificationId: Int,
    val progress: Int,
    val state: Int
)
