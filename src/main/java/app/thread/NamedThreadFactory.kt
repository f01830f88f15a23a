/*
 * Names threads with namePrefix plus a counter starting at 1, e.g. "BaseThreadFactory #1" then
 * "#2"; prefix changes keep the count.
 */
package app.thread

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory : ThreadFactory {

    private val threadCounter = AtomicInteger(1)

    var namePrefix: String = "BaseThreadFactory"

    override fun newThread(runnable: Runnable): Thread {

        return  Thread(runnable,namePrefix + " #" + threadCounter.getAndIncrement())
    }
}
