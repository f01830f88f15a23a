package app.thread

/**
 * Listener handed to a submitted task; it is given the task's key.
 */
fun interface TaskListener {
    operator fun invoke(key: String)
}
