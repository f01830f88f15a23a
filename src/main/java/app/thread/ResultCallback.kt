package app.thread

/**
 * Told by the pool when the task with the given key has run.
 */
interface ResultCallback {
    fun onTaskFinished(key: String)
}
