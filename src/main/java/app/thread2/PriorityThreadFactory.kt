/*
 * Creates threads that all share one priority, clamped into Thread's valid range at construction.
 * Each thread is named by the caller's function applied to a counter that starts at 1.
 */
package app.thread2

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * 优先级线程工厂
 */
class PriorityThreadFactory(
    private var priority: Int,
    private var threadName: (String) -> String,
) : ThreadFactory {

    companion object {
        const val MIN_PRIORITY: Int = Thread.MIN_PRIORITY
        const val MAX_PRIORITY: Int = Thread.MAX_PRIORITY
    }

    private val threadCounter: AtomicInteger = AtomicInteger(1)

    /**
     * Clamping keeps Thread.setPriority from throwing, so a priority of 15 becomes 10 and 0
     * becomes 1.
     */
    init {
        if (priority < MIN_PRIORITY) {
            priority = MIN_PRIORITY
        } else if (priority > MAX_PRIORITY) {
            priority = MAX_PRIORITY
        }
    }

    override fun newThread(r: Runnable): Thread {
        // getAndIncrement is atomic, so concurrent calls each receive a distinct number.
        val counter = threadCounter.getAndIncrement().toString()
        val threadName = threadName(counter)
        val thread = Thread(r, threadName)
        thread.priority = this@PriorityThreadFactory.priority
        return thread
    }
}
