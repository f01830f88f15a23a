/*
 * A PriorityTask at background priority whose tag joins the current time, its hash code and the
 * runnable's tag, and also names the worker thread.
 */
package app.thread

import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType

class ConcreteTask(
    runnable: NamedRunnable,
    listener: TaskListener?,
    result: Any?,
    callback: ResultCallback?
) :
    PriorityTask(runnable, result,callback) {
    override var priority : ThreadPriority = ThreadPriority.BACKGROUND

    override var threadType: ThreadType = ThreadType.NORMAL_THREAD

    override var tag : String = ""

    init {
        tag = "" + System.currentTimeMillis() + hashCode() + runnable.tag
        runnable.threadName = tag
        this.listener = listener}
}
