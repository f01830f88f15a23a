/*
 * Decides whether a trace record should be dropped by flow control. checkIfOverflow2 first looks
 * up the record's trace ID in a cache of traces already marked as overflowing. It then runs the
 * record through three per-key counters (span name, error code and error info), each counting
 * records inside fixed time windows against the thresholds read from SdkConfig.flowControls. If
 * any counter is over its limit, the trace ID is cached, so later records of that trace are
 * rejected without touching the counters.
 */
package com.oplus.utrace.sdk.internal

import android.util.LruCache
import app.device.TraceLog
import com.oplus.utrace.lib.UTraceRecordV2

/**
 * 流控：判断记录所属的 Trace 是否溢出
 */
internal class Overflow {

    // 已经标记为溢出的TraceID保存在此处
    private val traceIdCache = LruCache<Any, Any>(100)

    // 流量信息
    private val flowPoints = HashMap<String, FlowPoint>()

    /**
     * 核心API
     * 准备一条UTraceRecordV2记录，判断其所属的 Trace 是否发生溢出
     * @return true，表示发生了流控
     */
    fun checkIfOverflow2(record: UTraceRecordV2): Boolean {
        // 查询流控缓存，判断此 Trace Id 是否标记为 Overflow
        if (traceIdCache.get(record.traceId) != null) {
            // A cache hit skips all counting, so a marked trace stays rejected until it is evicted
            // from the 100-entry LRU.
            TraceLog.debug(TAG, "checkIfOverflow() traceId=${record.traceId} is marked as overflow")
            return true
        }

        // 3个维度判定：任何一个维度达到阀值都算作溢出
        // 三个流控维度：(1) Span Name; (2) Error Code; (3) Error Info
        //
        // 注意 TRACE_FLAG 类型的记录不参与流控
        if (record.recordType == UTraceRecordV2.RecordType.TRACE_FLAG.value) return false
        // All three calls run before the test, so every dimension's counter advances even when an
        // earlier one already reports overflow.
        val checkFlowPtSpanName = updateAndCheckFlowPt2(record, FlowKeyFrom.SPAN_NAME)
        val checkFlowPtErrorCode = updateAndCheckFlowPt2(record, FlowKeyFrom.ERROR_CODE)
        val checkFlowPtErrorInfo = updateAndCheckFlowPt2(record, FlowKeyFrom.ERROR_INFO)
        // Each call returns true when it is under its limit or unconfigured, so the record passes
        // only when all three agree.
        if (checkFlowPtSpanName && checkFlowPtErrorCode && checkFlowPtErrorInfo) {
            return false
        }

        TraceLog.debug(TAG, "checkIfOverflow() overflow: record=$record overflow ( checkFlowPtSpanName=$checkFlowPtSpanName checkFlowPtErrorCode=$checkFlowPtErrorCode checkFlowPtErrorInfo=$checkFlowPtErrorInfo)")
        traceIdCache.put(record.traceId, true)
        return true
    }


    /**
     * 更新对于该维度的流量，并且在超过阀值时标记溢出
     *
     * @return true，表示未溢出; false，表示溢出
     */
    private fun updateAndCheckFlowPt2(v: UTraceRecordV2, from: FlowKeyFrom): Boolean {
        // 如果当前生效的配置文件中没有流控配置，则不触发流控
        if (SdkConfig.flowControls.isEmpty()) return true

        // 取得流控Key
        val flowKey: String?  // 用于在 flowControls 中查找对应的阀值控制
        when (from) {
            FlowKeyFrom.SPAN_NAME -> {
                // Key为 Span Name
                flowKey = extractSpanName(v)
            }
            FlowKeyFrom.ERROR_CODE -> {
                flowKey = getErrorCode(v)  // Key为 Error Code
            }
            FlowKeyFrom.ERROR_INFO -> {
                // Key为 Error Info
                val k = getErrorInfo(v)
                flowKey = if (k != null) {
                    // Picks the first configured key that appears as a substring of the error
                    // text, in map iteration order; for example a key "timeout" matches "socket
                    // timeout after 5s".
                    SdkConfig.flowControls.keys.find { k.contains(it) }
                } else {
                    null
                }
            }   // Error Info 的配置必须通过给入的 keyword 内部匹配计算
        }

        // 定位到对应Key的流控信息
        val flowPtIdx = from.ordinal
        // A record with no key for this dimension, or whose key has no configured limit, is not
        // counted at all.
        val flowKeyNonNull = flowKey ?: return true
        val flowLimit = SdkConfig.flowControls[flowKeyNonNull] ?: return true

        // flowPoints is keyed by the key text alone, so identical text from different dimensions
        // shares one counter, and idx keeps the ordinal of the dimension that created the entry.
        val flowPtFromMap = flowPoints[flowKeyNonNull]
        val flowPt: FlowPoint
        if (flowPtFromMap == null) {
            // 如果之前没有该Key
            flowPt = FlowPoint(0, 0, false, flowPtIdx)
            flowPoints[flowKeyNonNull] = flowPt
        } else {
            flowPt = flowPtFromMap
        }

        val currT = System.currentTimeMillis()
        // windowMillis must be non-zero, since Long division by zero throws; windowMillis 1000 and
        // currT 5_250 give window 5, so records from 5_000 to 5_999 share one counter.
        val currFlowPtW = currT / flowLimit.windowMillis  // 取得当前时间窗口，对时间窗口 W 整除计算，相同段内即相同时间窗口
        TraceLog.debug(TAG, "updateAndCheckFlowPt() from=$from flowKey=$flowKey currentFlow=$flowPt now=$currFlowPtW recordType=${v.recordType} flowCtrl=$flowLimit")

        var result: Boolean;
        // With threshold 3 in one window, records 1 to 3 leave flow at 1, 2 and 3 and pass, the
        // fourth raises flow to 4 and fails, and later ones fail without incrementing, so at most
        // threshold records pass per window.
        if (currFlowPtW != flowPt.window) {
            // (1) 如果与 current flow pt 不在同一个时间窗口，则重置
            flowPt.window = currFlowPtW
            flowPt.flow = 1  // 注意，这里新一轮时间窗口内已经更新了一个 flow 了，因此直接设置为 1
            flowPt.isOverflow = false  // 标记不是溢出
            result = true
        } else {
            // (2) 如果Flow超过设定阀值则直接判定溢出
            if (flowPt.flow > flowLimit.threshold) {
                flowPt.isOverflow = true  // 标记为溢出
                result = false
            } else {
                // (3) 如果Flow未超过阀值，则累加
                flowPt.flow++

                // (4) 重新计算 Flow，如果超过阈值则判定溢出
                if (flowPt.flow > flowLimit.threshold) {
                    flowPt.isOverflow = true  // 标记为溢出
                    result = false
                } else {
                    result = true
                }
            }
        }
        return result
    }


    /**
     * Only ERROR records yield a key, which is the decimal text of errorCode.
     */
    private fun getErrorCode(v: UTraceRecordV2): String? {
        return if (v.recordType == UTraceRecordV2.RecordType.ERROR.value) {
            v.errorCode.toString()
        } else {
            null
        }
    }

    private fun getErrorInfo(v: UTraceRecordV2): String? {
        return if (v.recordType == UTraceRecordV2.RecordType.ERROR.value) {
            v.errorInfo
        } else {
            null
        }
    }

    /**
     * Uses the text between the first '(' and the first ')' when '(' is neither the first nor the
     * last character and ')' comes after it; "load(Image)" gives "Image", while "(Image)" and
     * "a)b(c" are returned whole.
     */
    private fun extractSpanName(v: UTraceRecordV2): String {
        val spanName = v.spanName

        // 提取括号内的名称
        var startIndex = spanName.indexOf('(', 0)
        val endIndex = spanName.indexOf(')', 0)
        val retSpanName = if (startIndex in 1 until spanName.length - 1 &&
            endIndex in startIndex + 1 until spanName.length
        ) {
            startIndex++
            spanName.substring(startIndex, endIndex)
        } else {
            spanName
        }

        return retSpanName
    }

    // 流量统计的Key来源
    enum class FlowKeyFrom {
        /**
         * Declaration order sets the ordinal stored as FlowPoint.idx.
         */
        SPAN_NAME,
        ERROR_CODE,
        ERROR_INFO
    }


    /**
     * 单个Key的流控信息
     */
    private data class FlowPoint(
        var window: Long,   // 记录时间窗口
        var flow: Long,      // 记录了多少流量
        var isOverflow: Boolean = false,     // 是否被流控
        var idx: Int = 0     // 流控维度序号
    ) {
        override fun toString(): String {
            return "FlowPt(window=$window, flow=$flow, isOverflow=$isOverflow, idx=$idx)"
        }
    }


    companion object {
        private const val TAG = "UTrace.Sdk.Overflow"
    }

}
