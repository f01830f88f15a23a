/*
 * FutureTask around a NamedRunnable that can be ordered by priority. compareTo subtracts the
 * other's priority value, so lower values sort first. Equality also needs the same priority and
 * FutureTask's equals. The listener property ignores writes and reads null.
 */
package app.thread

import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType
import java.util.concurrent.FutureTask

abstract class PriorityTask(
    var wrappedTask: NamedRunnable,
    result: Any?,
    var callback: ResultCallback?
) : FutureTask<Any?>(wrappedTask, result), Comparable<Any?>,
    PriorityProvider {

    /**
     * Read by the worker in afterExecute; when true, the ResultCallback is skipped.
     */
    @Volatile
    var skipCallback: Boolean = false

    abstract val tag: String
    abstract override val priority: ThreadPriority
    open fun comparePriority(priorityComparable: PriorityProvider):Int{
        return this.priority.getPriorityValue() - priorityComparable.priority.getPriorityValue()
    }

    /**
     * Any argument that is not a PriorityProvider fails the cast.
     */
    public override fun compareTo(b: Any?): Int {
       val other = b as PriorityProvider
       return comparePriority(other)
    }

    override fun equals(b: Any?):Boolean {
        return (b != null && b is PriorityProvider) && (b as PriorityProvider).priority === priority && super.equals(b)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
    abstract val threadType: ThreadType
    var listener: TaskListener?
        get() = null
        set(listener) {}
}
