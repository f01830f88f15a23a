package app.thread

import com.velvatra.common.thread.ThreadPriority

/**
 * A task that the priority pool orders by its priority.
 */
interface PriorityProvider {
    val priority: ThreadPriority
}
