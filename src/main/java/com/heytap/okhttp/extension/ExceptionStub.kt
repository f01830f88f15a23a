/*
 * Appends a failed stream's exception class name and message, separated by a colon, to the call's
 * statistics, if it has any.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.util.CallExtFunc
import okhttp3.Call
import okhttp3.OkHttpClient

object ExceptionStub {

    /**
     * 将异常类名与信息记录到调用统计中
     */
    @JvmStatic
    fun httpStreamFailed(client: OkHttpClient, call: Call, e: Exception) {
        CallExtFunc.getCallStat(call)?.let {
            it.exception().toAll().append(e.javaClass.name).append(":").append(e.message)
        }
    }
}
