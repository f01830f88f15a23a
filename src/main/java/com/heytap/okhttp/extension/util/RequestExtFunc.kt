/*
 * Reads and writes per-request settings kept on a Request's attachInfo: connect, read and write
 * timeouts, redirect and connection-retry flags, QUIC fallback and retry state, target IP, DNS
 * trace switches and the last follow-up status code. buildAttachInfo puts a RequestAttachInfo tag
 * on a Request.Builder. The other methods reach attachInfo through safe calls, so on a request
 * without one the setters do nothing and getters such as isTraceEnable or getTraceLevel return
 * their fallback.
 */
package com.heytap.okhttp.extension.util

import app.dns2.RequestAttachInfo
import com.heytap.common.bean.BoolConfig
import com.heytap.trace.TraceLevel
import java.util.concurrent.TimeUnit
import okhttp3.Request
import app.support.intOrZero
import app.support.stringOrEmpty

object RequestExtFunc {

    /**
     * 从Request中获取connect超时，如果未设置，那么使用入参对默认值
     */
    fun connectTimeout(request: Request, defaultValue: Int): Int =
            (request.attachInfo?.connectTimeout.intOrZero()).let {
                if (it > 0) {
                    it
                } else {
                    defaultValue
                }
            }

    /**
     * 为Request设置connect超时
     */
    fun Request?.connectTimeout(value: Long, unit: TimeUnit) {
        this?.attachInfo?.setConnectTimeout(value, unit)
    }

    /**
     * 是否允许自定义Header，未设置时默认允许
     */
    @JvmStatic
    fun isEnableCustomizeHeader(request: Request): Boolean = request.attachInfo?.isKeepAlive ?: true

    /**
     * 设置是否允许自定义Header
     */
    @JvmStatic
    fun setEnableCustomizeHeadre(request: Request, value: Boolean) {
        request.attachInfo?.isKeepAlive = value
    }

    //If attachInfo exist,ignore the rebuild
    fun buildAttachInfo(request: Request.Builder) {
        // Builds the request only to read any existing RequestAttachInfo tag, so repeated calls
        // keep the same instance and the values already set on it instead of replacing them with a
        // fresh one.
        val newInfo = request.build().tag(RequestAttachInfo::class.java) ?: RequestAttachInfo()
        request.tag(RequestAttachInfo::class.java, newInfo)
    }

    fun copyRequestRetryInfo(old: Request, newReq: Request) {
        val new = newReq.attachInfo
        // Does nothing when the new request has no attachInfo; otherwise values from the old
        // request's info are copied into the new one in place.
        new?.apply {
            copyFrom(old.attachInfo)
        }
    }

    fun followRedirectsKeep(request: Request, value: Boolean) {
        // Stored as BoolConfig.TRUE or BoolConfig.FALSE rather than a raw Boolean;
        // followSslRedirectsKeep and retryOnConnectionFailureKeep use the same mapping.
        request.attachInfo?.followRedirectsEnable = if (value) BoolConfig.TRUE else BoolConfig.FALSE
    }

    fun followSslRedirectsKeep(request: Request, value: Boolean) {
        request.attachInfo?.followSslRedirects = if (value) BoolConfig.TRUE else BoolConfig.FALSE
    }

    /**
     * Both retry-status getters report false when attachInfo or its config object is absent.
     */
    fun getQuicRetryStatus(request: Request): Boolean = request.attachInfo?.quicFallbackConfig?.get() ?: false

    fun getRetryStatus(request: Request): Boolean = request.attachInfo?.retry?.get() ?: false

    fun getRetryTime(request: Request): Int = request.attachInfo?.retry?.getTimes().intOrZero()

    fun getTargetIp(request: Request): String? = request.attachInfo?.targetIp

    /**
     * A request without attachInfo gets TraceLevel.DEFAULT here, and isTraceEnable below reports
     * true for it.
     */
    fun getTraceLevel(request: Request): TraceLevel = request.attachInfo?.traceLevel ?: TraceLevel.DEFAULT

    /**
     * 是否开启DNS的Trace追踪
     */
    fun isTraceEnable(request: Request): Boolean = request.attachInfo?.dnsTrace ?: true

    fun Request?.readTimeout(value: Long, unit: TimeUnit) {
        this?.attachInfo?.setReadTimeout(value, unit)
    }

    /**
     * 从Request中获取read超时，如果未设置，那么使用入参对默认值
     */
    fun readTimeoutMill(request: Request, defaultValue: Int): Int {
        val readTimeout = request.attachInfo?.readTimeout.intOrZero()
        // Zero or negative counts as unset; e.g. -1 with defaultValue 10000 gives 10000.
        return if (readTimeout > 0) {
            readTimeout
        } else {
            defaultValue
        }
    }

    fun retryOnConnectionFailureKeep(request: Request, value: Boolean) {
        request.attachInfo?.retryOnConnectionFailureEnable = if (value) BoolConfig.TRUE else BoolConfig.FALSE
    }

    fun setLastResponseCode(request: Request, code: Int)  {
        request.attachInfo?.followUpStatusCode = code
    }

    fun setQuicRetryStatus(request: Request)  {
        // Only ever sets the flag to true; no method in this object clears it.
        request.attachInfo?.quicFallbackConfig?.set(true)
    }

    fun setRetryStatus(request: Request) {
        request.attachInfo?.retry?.set(true)
    }

    fun setRetryTime(request: Request, value: Int) {
        // Overwrites the count that getRetryTime reads back rather than adding to it.
        request.attachInfo?.retry?.setTimes(value)
    }

    fun setTargetIP(request: Request, value: String?)  {
        request.attachInfo?.targetIp = value.stringOrEmpty()
    }

    fun setTrace(request: Request, value: Boolean) {
        request.attachInfo?.dnsTrace = value
    }

    fun setTraceLevel(request: Request, traceLevel: TraceLevel) {
        request.attachInfo?.traceLevel = traceLevel
    }

    /**
     * Member extension like the connectTimeout setter: it needs RequestExtFunc in scope and does
     * nothing for a null request.
     */
    fun Request?.writeTimeout(value: Long, unit: TimeUnit) {
        this?.attachInfo?.setWriteTimeout(value, unit)
    }

    /**
     * 从Request中获取write超时，如果未设置，那么使用入参对默认值
     */
    fun writeTimeoutMill(request: Request, defaultValue: Int): Int {
        val writeTimeout = request.attachInfo?.writeTimeout.intOrZero()
        // Same positive-or-default rule as readTimeoutMill; e.g. stored 0 with defaultValue 8000
        // returns 8000.
        return if (writeTimeout > 0) {
            writeTimeout
        } else {
            defaultValue
        }
    }
}
