/*
 * Wraps AdLogger in static logging calls. Each level method turns a null tag or message into an
 * empty string before forwarding. The delayAsyncLog variants run deferred logging work on a worker
 * thread only while logging is open, so building the message costs nothing when it is closed.
 */
package com.ixtavio.overseas.ad.api.utils

import com.ixtavio.ad.overseas.base.utils.AdLogger
import threading.ThreadUtils

object AdLogUtils {

    @JvmStatic
    fun enableDebug(){
        AdLogger.enableDebug()
    }

    @JvmStatic
    fun isAdLogOpen(): Boolean {
        return AdLogger.isOpen()
    }

    @JvmStatic
    fun delayAsyncLog(runnable: Runnable?) {
        // The open check runs on the calling thread. A null runnable schedules nothing, and an
        // exception it throws is caught on the worker and logged under the tag delayAsyncLog.
        if (isAdLogOpen()) {
            runnable?.let {
                ThreadUtils.runOnWorker {
                    try {
                        it.run()
                    } catch (e: Exception) {
                        e("delayAsyncLog", e)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun delayAsyncLog( block:(()->Unit)?) {
        if (isAdLogOpen()) {
            // Unlike the Runnable overload, a null block still posts a task, which then does
            // nothing.
            ThreadUtils.runOnWorker {
                if (block != null) {
                    try {
                        block()
                    } catch (e: Exception) {
                        e("delayAsyncLog", e)
                    }
                }
            }
        }
    }


    @JvmStatic
    fun d(tag: String?, msg: String?) {
        AdLogger.d(tag?:"", msg?:"")
    }

    @JvmStatic
    fun d(tag: String?, msg: String?, tr: Throwable?) {
        AdLogger.d(tag?:"", msg?:"", tr)
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        AdLogger.i(tag?:"", msg?:"")
    }

    fun i(tag: String?, msg: String?, tr: Throwable?) {
        AdLogger.i(tag?:"", msg?:"", tr)
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        AdLogger.w(tag?:"", msg?:"")
    }

    @JvmStatic
    fun w(tag: String?, msg: String?, tr: Throwable?) {
        AdLogger.w(tag?:"", msg?:"", tr)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        AdLogger.e(tag?:"", msg?:"")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?) {
        AdLogger.e(tag?:"", msg?:"", tr)
    }

    /**
     * Logs the throwable with an empty message.
     */
    @JvmStatic
    fun e(tag: String?, tr: Throwable?) {
        AdLogger.e(tag?:"", "", tr)
    }
}
