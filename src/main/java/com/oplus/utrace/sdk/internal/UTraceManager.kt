/*
 * Buffers trace records produced in the app and delivers them to an agent service reached through
 * a bound binder. The public addTrace only hands work to a single-thread executor. That executor
 * builds each record, labels it with its span name and queues it in pendingRecords. It then either
 * binds the agent, waits for a delayed batch flush, or flushes at once. A main-looper handler only
 * times flushes and idle unbinding, and it posts the real work back to the executor, so the queue,
 * proxy and agentLevel are changed on one thread. A failed bind stores a timestamp in preferences,
 * and until that expiry bucket ends new binds are suppressed and queued records are dropped.
 * Delivery falls back from batch addTraces to per-record addTrace2 and then to legacy addTrace
 * when the agent declines the newer calls.
 */
package com.oplus.utrace.sdk.internal

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.LruCache
import com.oplus.utrace.lib.IUTraceInterface
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.lib.UTraceRecordV2.RecordType
import com.oplus.utrace.lib.UTraceRecordV2.Status
import com.oplus.utrace.lib.UTraceRecordV2.StatusError
import com.oplus.utrace.sdk.UTraceApp
import com.oplus.utrace.sdk.UTraceContextV2
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import app.device.TraceLog
import util.getLong
import util.getProcessName
import util.putLong
import util.remove

object UTraceManager {
    private const val TAG = "UTrace.Sdk.Manager"
    private const val UTRACE_PACKAGE = "com.oplus.utrace.agent"
    private const val GTS_PACKAGE = "com.oplus.pantanal.ums"
    private const val UTRACE_SERVICE = "com.oplus.utrace.core.UTraceService"
    /**
     * Handler message ids. MSG_UNBIND drops an idle connection and MSG_ADDTRACE_LIST flushes the
     * delayed batch.
     */
    private const val MSG_UNBIND = 4097
    private const val MSG_ADDTRACE_LIST = 4098
    /**
     * Cap on queued records: once 500 are pending, new records are dropped while the bind/flush
     * logic still runs.
     */
    private const val RecordLimit = 500
    /**
     * With fewer than 100 pending records at level 3 or above, sending waits up to DelayMs. The
     * 100th record triggers an immediate flush.
     */
    private const val DelayLimit = 100
    private const val DelayMs = 1000
    /**
     * Delivery levels: 3 and above use batch addTraces, 2 uses per-record addTrace2, 1 uses legacy
     * addTrace for START/ERROR/END records only.
     */
    private const val Level1 = 1
    private const val Level2 = 2
    private const val Level3 = 3

    @Volatile private var proxy: IUTraceInterface? = null
    @Volatile private var binding: Boolean = false
    @Volatile var expTimestamp: Long = -1 //上一次发生异常的时间，同时存入sp

    /**
     * Starts above Level3 and is reset to Int.MAX_VALUE on every connect. It only decreases while
     * connected, when the agent rejects a newer call.
     */
    private var agentLevel: Int = Int.MAX_VALUE
    /**
     * Not a thread-safe list; every access in this object happens inside an executor task.
     */
    private val pendingRecords = LinkedList<UTraceRecordV2>()

    // spanId -> span name of started spans, used to label the later records of the same span.
    // Written and read on the executor thread.
    private val spanNames = ConcurrentHashMap<NodeID, String>()

    /**
     * Holds the names of spans that have already finished, up to 32 entries, so records arriving
     * after the span ended can still be labelled. Guarded by lock together with spanNames.
     */
    private val spanNameCache = LruCache<NodeID, String>(32)

    private val lock = Any()

    private val overflow = Overflow()

    /**
     * A single worker thread runs submissions in order, so the records of one span reach the queue
     * in the order addTrace was called.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "UTrace.Sdk.Manager")
    }

    /**
     * Lazy, so no main-looper handler is created until the first delayed message is needed.
     */
    private val handler by lazy { MainHandler(Looper.getMainLooper()) }


    /**
     * non-suspending operations should always call on executor
     */
    fun addTrace(
        myCtx: UTraceContextV2,
        startTime: Long,
        endTime: Long,
        status: Status,
        recordType: RecordType,
        statusCode: Int = 0,
        info: String = "",
        hasError: Int = StatusError.NO_ERROR.value,
        spanName: String? = null,
        tags: Map<String, String> = emptyMap()
    ) {
        TraceLog.debug(TAG, "addTrace() myCtx=$myCtx status=$status hasError=$hasError recordType=$recordType " +
                "info=$info statusCode=$statusCode startTime=$startTime endTime=$endTime spanName=$spanName")
        // Returns immediately; any exception while building or queueing is logged on the executor
        // and never reaches the caller.
        executor.submit { addTraceOnExecutor(myCtx, status, spanName, startTime, endTime, info, hasError, statusCode, recordType, tags) }
    }

    /**
     * execution thread, create record object on it, then add it to the pending queue
     */
    private fun addTraceOnExecutor(
        myCtx: UTraceContextV2,
        status: Status,
        spanName: String?,
        startTime: Long,
        endTime: Long,
        info: String,
        hasError: Int,
        statusCode: Int,
        recordType: RecordType,
        tags: Map<String, String>
    ) {
        try {
            val record = UTraceRecordV2(
                traceId = myCtx.traceID,
                spanId = myCtx.current,
                pSpanId = myCtx.parent,
                packageName = buildPackageLabel(myCtx, status, spanName),
                startTime = startTime,
                endTime = endTime,
                status = status.value,
                info = info,
                hasError = hasError,
                statusCode = statusCode,
                recordType = recordType.value,
                spanType = myCtx.spanType,
                tags = tags
            )
            // Runs on the executor thread that is building the record, so queueing and sending
            // follow directly.
            addTraceInThread(record)
        } catch (e: Throwable) {
            TraceLog.errorThrowable(TAG, "addTrace error: ${e.message}", e)
        }
    }

    /**
     * execution thread, add record to pending queue, then flush it or bind the agent service
     */
    // 1. mPendingRecords为空并设置delay 1s
    // 2. mPendingRecords堆积到100条或1s到了, flush mPendingRecords
    // 3. 有 trace update mPendingRecords
    // 4. service not connected -> tryBindService and(exp control)
    private fun addTraceInThread(record: UTraceRecordV2) {
        if (TraceLog.isOpenValve()) {
            TraceLog.debug(TAG, "addTraceInThread() proxy=${proxy} isBinding=$binding record=$record")
        }
        // Records that overflow rejects are discarded before queueing and do not trigger binding
        // or flushing.
        if (overflow.checkIfOverflow2(record)) {
            return
        }
        if (pendingRecords.size < RecordLimit) {
            pendingRecords.add(record)
            if (TraceLog.isOpenValve()) {
                TraceLog.debug(TAG, "addTraceInThread() mPendingRecords=${pendingRecords.map { it.dumps2() }}")
            }
        }

        // Without a proxy, the record stays queued while a bind is in flight. Otherwise the queue
        // is either dropped (inside the failure window, or when the bind fails) or kept for
        // onServiceConnected to flush.
        proxy ?: run {
            if (binding) {
                return
            }
            if (insideExpTimeWindow()) {
                TraceLog.debug(TAG, "addTraceInThread() insideExpTimeWindow returns true. proc=${getProcessName(UTraceApp.getContext())}")
                if (TraceLog.isOpenValve()) {
                    TraceLog.debug(
                        TAG,
                        "addTraceInThread() clear mPendingRecords=${pendingRecords.map { it.dumps2() }}"
                    )
                }
                pendingRecords.clear()
                return
            }
            if (!bindAgent()) {
                if (TraceLog.isOpenValve()) {
                    TraceLog.debug(
                        TAG,
                        "addTraceInThread() clear mPendingRecords=${pendingRecords.map { it.dumps2() }}"
                    )
                }
                pendingRecords.clear()
            }
            return
        }

        // Each record sent over a live connection pushes the idle unbind 10 s further out.
        resetUnbindMessage()
        TraceLog.debug(TAG, "addTraceInThread() mPendingRecords.size=${pendingRecords.size} mAgentLevel=${agentLevel}")
        if (pendingRecords.size < DelayLimit && agentLevel>=Level3) {
            // Only the first record of a batch starts the timer. For example, records 2–99 just
            // queue, and the message fires 1000 ms after record 1 unless record 100 flushes first
            // and removes it.
            if (pendingRecords.size == 1) {
                handler.sendEmptyMessageDelayed(MSG_ADDTRACE_LIST, DelayMs.toLong())
            }
        } else {
            TraceLog.debug(TAG, "addTraceInThread() tryProxyAddTrace2 invoke")
            val ret = tryProxyAddTrace2()
            TraceLog.debug(TAG, "addTraceInThread tryProxyAddTrace2 returns $ret")
            handler.removeMessages(MSG_ADDTRACE_LIST)
            // If the rebind succeeds, the records are kept so that onServiceConnected delivers
            // them. Every other outcome clears the queue, so failed records are not retried.
            if (ret == AddTraceResult.NEED_REBIND) {
                unBindService()
                if (bindAgent()) {
                    return
                }
                if (TraceLog.isOpenValve()) {
                    TraceLog.debug(
                        TAG,
                        "addTraceInThread() clear mPendingRecords=${pendingRecords.map { it.dumps2() }}"
                    )
                }
            } else {
                if (TraceLog.isOpenValve()) {
                    TraceLog.debug(
                        TAG,
                        "addTraceInThread() clear mPendingRecords=${pendingRecords.map { it.dumps2() }}"
                    )
                }
            }
            pendingRecords.clear()
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun bindAgent(): Boolean {
        // Candidates are tried in order: the agent package first, then GTS, both with the same
        // service class. The first one PackageManager can resolve is used.
        val intents = arrayOf(UTRACE_PACKAGE, GTS_PACKAGE).map {
            Intent().setComponent(ComponentName(it, UTRACE_SERVICE))
        }
        val intent = intents.firstOrNull { intent ->
            TraceLog.debug(TAG, "当前尝试解析的intent为 $intent")
            isServiceResolvable(intent)
        } ?: run {
            TraceLog.warn(TAG, "当前没有与之匹配的intent，开始记录当前时间戳")
            saveExpTimestamp()
            return false
        }
        TraceLog.info(TAG, "当前满足条件的intent为 $intent")
        try {
            val ctx = UTraceApp.getContext()
            if (ctx != null) {
                // Set before bindService so that records arriving before onServiceConnected do not
                // start a second bind. A declined bind is handled like a bind failure.
                binding = true
                if (ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    return true
                }
                // bindService returned false: this is treated like any other bind failure, so
                // binding is cleared and the failure window starts.
                binding = false
                saveExpTimestamp()
            }
        } catch (error: Throwable) {
            binding = false
            TraceLog.errorThrowable(TAG, error.message, error)
            saveExpTimestamp()
        }
        return false
    }

    private fun isServiceResolvable(intent: Intent): Boolean {
        return UTraceApp.getContext()
            ?.packageManager
            ?.resolveService(intent, PackageManager.GET_SERVICES)
            ?.serviceInfo != null
    }

    private fun unBindService() {
        TraceLog.debug(TAG, "unBindService()")
        handler.removeMessages(MSG_UNBIND)
        // unbindService is called only when a bind was started or completed. State is cleared
        // either way, so a later record triggers a fresh bind.
        val shouldUnbind = binding || proxy != null
        proxy = null
        binding = false
        if (shouldUnbind) {
            try {
                val ctx = UTraceApp.getContext()
                ctx?.unbindService(connection)
            } catch (error: Throwable) {
                TraceLog.error(TAG, "unBindService error: ${error.message}.")
            }
        }
    }

    /**
     * Builds the package field as the package name plus "(name)" when a span name is known, e.g.
     * "com.x" and "load" give "com.x(load)". The name comes from the explicit argument, then the
     * live spanNames map, then the finished-span cache.
     */
    private fun buildPackageLabel(v: UTraceContextV2, status: Status, spanName: String?): String {
        val id = v.current
        val name = if (!spanName.isNullOrBlank()) spanName else synchronized(lock) { spanNames[id] ?: spanNameCache.get(id) }
        val sb = StringBuilder(UTraceApp.getPkgName())

        if (!name.isNullOrBlank()) {
            sb.append("(").append(name).append(")")
        }
        // A START with a name remembers it for the span's later records. Any other status moves
        // the name from live to cache, so later lookups still find it.
        synchronized(lock) {
            if (status == Status.START) {
                if (!spanName.isNullOrBlank()) {
                    spanNames[id] = spanName
                }
            } else {
                spanNames.remove(id)?.also { spanNameCache.put(id, it) }
            }
        }
        return sb.toString()
    }

    /**
     * Sends the whole queue without clearing it; callers clear it. Returns NEED_REBIND when there
     * is no proxy or a per-record call throws, REJECT on SecurityException, NO_CACHE when empty,
     * and otherwise OK.
     */
    private fun tryProxyAddTrace2(): AddTraceResult {
        val proxy = proxy ?: run {
            TraceLog.debug(TAG, "tryProxyAddTrace2 proxy is null. return NEED_REBIND")
            return AddTraceResult.NEED_REBIND
        }
        val records = pendingRecords
        if(records.isEmpty()) {
            TraceLog.debug(TAG, "tryProxyAddTrace2 mPendingRecords is empty, return NO_CACHE")
            return AddTraceResult.NO_CACHE
        }
        if(agentLevel>=Level3) {
            try {
                if (TraceLog.isOpenValve()) {
                    TraceLog.debug(TAG, "tryProxyAddTrace2 addTraces records=${records.map { it.dumps2() }}")
                }
                val ret = proxy.addTraces(records.map {
                    it.serialize()
                })
                TraceLog.debug(TAG, "tryProxyAddTrace2 addTraces returns $ret")
                // A non-zero return means the batch was accepted. A zero return or a non-security
                // exception demotes to Level2, and the same records are resent one by one below.
                if (ret != 0) {
                    return AddTraceResult.OK
                }
            } catch(e: Throwable) {
                TraceLog.error(TAG, "tryProxyAddTrace, addTraces: ${e.message}")
                if (e is SecurityException) {
                    return AddTraceResult.REJECT
                }
            }
            agentLevel = Level2
        }
        // Demotion affects the current record too: if addTrace2 returns 0, that record and all
        // following ones go through the Level1 legacy path in this same call.
        for (record in records) {
            try {
                if(agentLevel==Level2) {
                    TraceLog.debug(TAG, "tryProxyAddTrace2 addTrace2 record=${record.dumps2()}")
                    val ret=proxy.addTrace2(record.serialize())
                    TraceLog.debug(TAG, "tryProxyAddTrace2 addTrace2 returns $ret")
                    if(ret==0) {
                        agentLevel=Level1
                    }
                }
                if(agentLevel==Level1) {
                    // At Level1, records of any other type are skipped and are not sent at all.
                    val earlyRecord = if (record.recordType == RecordType.START.value
                        || record.recordType == RecordType.ERROR.value
                        || record.recordType == RecordType.END.value){
                        record
                    } else null
                    if(earlyRecord!=null) {
                        TraceLog.debug(TAG, "tryProxyAddTrace2 addTrace record=${record.dumps2()}")
                        proxy.addTrace(record.toLegacyRecord())
                    }
                }
            } catch(e: Throwable) {
                TraceLog.error(TAG, "tryProxyAddTrace, addTraces: ${e.message}")
                return if (e is SecurityException) {
                    AddTraceResult.REJECT
                } else {
                    AddTraceResult.NEED_REBIND
                }
            }
        }
        return AddTraceResult.OK
    }

    /**
     * A single instance, so unbindService receives the same connection that was passed to
     * bindService.
     */
    private var connection: ServiceConnection = ConnectionImpl()

    private class MainHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // handleMessage runs on the main thread, so both tasks are resubmitted to the
                // executor, which owns the queue and connection state.
                MSG_ADDTRACE_LIST -> executor.submit(::flushTask)
                MSG_UNBIND -> {
                    TraceLog.debug(TAG, "handleMessage: 触发了MSG_UNBIND消息")
                    executor.submit(::unbindTask)
                }
            }
        }

        companion object {
            private fun unbindTask() {
                unBindService()
            }

            private fun flushTask() {
                TraceLog.debug(TAG, "MSG_ADDTRACE_LIST tryProxyAddTrace2 invoke")
                // A flush whose proxy has meanwhile been unbound returns NEED_REBIND. The queue is
                // still cleared, and no rebind is attempted here.
                val ret = tryProxyAddTrace2()
                TraceLog.debug(TAG, "MSG_ADDTRACE_LIST tryProxyAddTrace2 returns $ret")
                TraceLog.debug(
                    TAG,
                    "MSG_ADDTRACE_LIST clear mPendingRecords=${pendingRecords.map { it.dumps2() }}"
                )
                pendingRecords.clear()
            }
        }
    }

    /**
     * 重置解绑消息
     */
    private fun resetUnbindMessage() {
        // 移除之前存在的 MSG_UNBIND 消息
        handler.removeMessages(MSG_UNBIND)
        // 重新发送一个新的 MSG_UNBIND 消息，延迟10s
        handler.sendEmptyMessageDelayed(MSG_UNBIND, 10 * 1000L)
        TraceLog.debug(TAG, "resetUnbindMessage:Reset the MSG_UNBIND message")
    }

    /**
     * Returns true while a recorded bind failure falls in the same expiry bucket as now.
     * expTimestamp -1 means not yet loaded from preferences, and 0 or less means no failure is
     * recorded.
     */
    private fun insideExpTimeWindow(): Boolean {

        if (expTimestamp == -1L) {
            UTraceApp.getContext()?.let {
                // Loaded from preferences only once per process, while the value is still -1.
                // After that the field is authoritative until it is saved or cleared.
                expTimestamp = it.getLong("exception_timestamp")
            } ?: run {
                TraceLog.warn(TAG, "insideExpTimeWindow return false, context=null expTS=$expTimestamp")
                return false
            }
        }
        if (expTimestamp <= 0L) {
            //未触发过异常,直接return
            TraceLog.debug(TAG, "insideExpTimeWindow return false, expTS=$expTimestamp")
            return false
        }
        val nowTime = System.currentTimeMillis()
        // The window is a fixed bucket, not a sliding span. If expiryMillis were 1000, a failure
        // at 1500 blocks until now reaches 2000, when both values divide to different buckets.
        // Until the agent has answered no expiry is known (0): the window is over, as for an expired config.
        val expiryMillis = SdkConfig.getExpiryMillis().coerceAtLeast(1L)
        val nowTimeEXP = nowTime / expiryMillis
        val expTimeEXP = expTimestamp / expiryMillis
        // nowTime < expTimestamp 允许修改当前系统时间，再次触发异常时再清理无效的异常状态。
        if ((nowTime >= expTimestamp) && (nowTimeEXP != expTimeEXP)) {
            // Leaving the window also wipes the stored timestamp, so later calls return false
            // right after the <= 0 check.
            clearExpTimestamp()
            return false
        } else {
            TraceLog.debug(TAG, "insideExpTimeWindow return true. nowTime:$nowTime,expTss:$expTimestamp,nowTimeEXP:$nowTimeEXP,expTimeEXP:$expTimeEXP")
            return true
        }
    }

    private fun clearExpTimestamp() {
        expTimestamp = 0L
        UTraceApp.getContext()?.let { ctx ->
            ctx.remove("exception_timestamp")
        }
    }

    private fun saveExpTimestamp() {
        // Starts a new failure window from the current time and keeps it in preferences, so other
        // processes or restarts see it too.
        expTimestamp = System.currentTimeMillis()
        UTraceApp.getContext()?.let { ctx ->
            ctx.putLong("exception_timestamp", expTimestamp)
        }
    }

    private class ConnectionImpl : ServiceConnection {
        /**
         * The service returned a null binder, which is treated as a failure: the window starts,
         * the connection is dropped and queued records are discarded.
         */
        override fun onNullBinding(name: ComponentName) {
            super.onNullBinding(name)
            executor.submit {
                TraceLog.warn(TAG, "onNullBinding() 因异常或云控开关关闭逻辑导致UTraceService返回null (proc=${getProcessName(UTraceApp.getContext())})")
                saveExpTimestamp()
                unBindService()
                if (TraceLog.isOpenValve()) {
                    TraceLog.debug(TAG, "onNullBinding() clear mPendingRecords=${pendingRecords.map { it.dumps2() }}")
                }
                pendingRecords.clear()
            }
        }

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            TraceLog.info(TAG, "onServiceConnected() name=$name proc=${getProcessName(UTraceApp.getContext())}")
            // The binder is wrapped on the callback thread, but all state changes happen on the
            // executor so they are ordered after pending addTrace work.
            val proxy = IUTraceInterface.Stub.asInterface(binder)
            executor.submit {
                UTraceManager.proxy = proxy
                binding = false
                agentLevel=Int.MAX_VALUE
                resetUnbindMessage()
                // A successful connection ends any failure window, so later binds are no longer
                // blocked.
                clearExpTimestamp()
                TraceLog.debug(TAG, "onServiceConnected() tryProxyAddTrace2 invoke")
                val ret = tryProxyAddTrace2()
                TraceLog.debug(TAG, "onServiceConnected() tryProxyAddTrace2 returns $ret")
                if (TraceLog.isOpenValve()) {
                    TraceLog.debug(TAG, "onServiceConnected() clear mPendingRecords=${pendingRecords.map { it.dumps2() }}")
                }
                // The connect-time flush is final for these records. The pending delayed flush is
                // removed because the queue is now empty.
                pendingRecords.clear()
                handler.removeMessages(MSG_ADDTRACE_LIST)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            TraceLog.info(TAG, "onServiceDisconnected: Trigger onServiceDisconnected function (proc=${getProcessName(UTraceApp.getContext())})")
            // Drops proxy and binding so the next record attempts a new bind, subject to the
            // failure window.
            executor.submit(::unBindService)
        }
    }

    /**
     * Outcome of tryProxyAddTrace2. Only NEED_REBIND changes what addTraceInThread does next.
     */
    enum class AddTraceResult {
        OK, REJECT, TIMEOUT, NEED_REBIND, NO_CACHE
    }
}
