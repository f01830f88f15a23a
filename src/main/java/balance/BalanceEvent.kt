/*
 * Carries one batch of session and event timestamps plus an upload mode to the upload manager, and
 * pools instances in a shared concurrent queue. Callers fill the fields after obtain and must not
 * touch the object after recycle, since another caller may then reuse it.
 */
package balance

import com.oplus.nearx.track.internal.common.UploadType
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * [作用]
 * 1. 存放 session_id(起始时间戳)， event_id（UNIX 时间戳）
 * 2. 存放 uploadType(数据上传方式)
 *
 */
internal class BalanceEvent {

    /**
     * Cleared by recycle; nothing shown here sets it to true.
     */
    var inUse = false
    var uploadType: Int = UploadType.TIMING.value()  // 数据上传方式
    var sessionCounts: List<Number>? = emptyList()  // session id
    var eventTimes: List<Number>? = emptyList()     // event id


    @Synchronized
    fun recycle(): Unit {
        this.inUse = false
        this.sessionCounts = null
        this.eventTimes = null
        // The instance goes back to the pool only after its lists are nulled, so a later obtain
        // never sees the previous batch's timestamps.
        release(this)
    }

    /**
     * 用对象池减少创建对象
     */
    companion object {
        private val pool = lazy { ConcurrentLinkedQueue<BalanceEvent>() }

        private val queue: ConcurrentLinkedQueue<BalanceEvent>
            get() = pool.value

        private fun release(event: BalanceEvent): Boolean {
            return queue.offer(event)
        }
        // 从队列获取对象
        fun obtain(): BalanceEvent {
            // An empty pool yields a fresh instance, so obtain never returns null; a fresh one
            // starts with empty lists, a reused one with null lists.
            return queue.poll() ?: BalanceEvent()
        }
    }
}
