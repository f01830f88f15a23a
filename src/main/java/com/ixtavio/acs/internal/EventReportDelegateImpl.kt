/*
 * Routes analytics events to STManager, but holds them back until STManager's asynchronous init
 * has run. checkAndInit starts init in a ThreadUtils task. Each onEvent overload first adds a
 * network field to the map. It then either forwards the event at once or wraps the call in a
 * Pending* listener, which is queued as a soft reference. When init finishes, the queue is
 * replayed and cleared, and hasInit is set under the queue's lock, so no event can be queued after
 * the replay.
 */
package com.ixtavio.acs.internal

import android.content.Context
import com.ixtavio.acs.st.STManager
import com.ixtavio.ad.overseas.base.delegate.EventReportDelegate
import com.ixtavio.ad.overseas.base.utils.RegionUtils
import com.ixtavio.ad.st.obus.ObusLogConfig
import com.ixtavio.overseas.ad.api.manager.netstate.NetworkStateManager
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import threading.ThreadUtils
import java.lang.ref.SoftReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 事件上报实现类
 *
 */
object EventReportDelegateImpl : EventReportDelegate {

    val tag = "EventReportDelegateImpl"

    /**
     * Used only as the init block's monitor; the array's content is never read, only its identity
     * matters.
     */
    private var initLock: ByteArray = byteArrayOf(0)

    /**
     * Read without a lock as the fast path in each onEvent; written only inside the queue lock in
     * checkAndInit.
     */
    @Volatile
    private var hasInit: Boolean = false

    // events reported before init finished, replayed once init completes
    private val initCompleteListener = CopyOnWriteArrayList<SoftReference<InitCompleteListener>>()

    override fun onEvent(context: Context?, eventId: String?, map: Map<String?, String?>?) {
        try {
            fillExtraInfo(map)
            // If hasInit is false, enqueueIfPending decides under the lock: true means the event
            // is queued for replay, false means init finished meanwhile and the event goes out
            // now.
            if (hasInit || !enqueueIfPending(PendingEventNamed(context, eventId, map))){
                STManager.getInstance().onEvent(context, eventId, map)
            }
        } catch (e: Throwable) {
            // Any failure, including one thrown by STManager, is logged and not rethrown to the
            // caller.
            AdLogUtils.i(tag, "EventReportDelegateImpl  onEvent 3  error:", e)
        }
    }

    override fun onEvent(context: Context?, map: Map<String?, String?>?) {
        try {
            fillExtraInfo(map)
            if (hasInit || !enqueueIfPending(PendingEventMap(context, map))){
                STManager.getInstance().onEvent(context, map)
            }
        } catch (e: Throwable) {
            AdLogUtils.i(tag, "EventReportDelegateImpl  onEvent 1  error:", e)
        }
    }

    override fun onEvent(
        context: Context?,
        map: Map<String?, String?>?,
        eventType: String?,
        eventLabel: String?
    ) {
        try {
            fillExtraInfo(map)
            if (hasInit || !enqueueIfPending(PendingEventDetailed(context, map, eventType, eventLabel))){
                STManager.getInstance().onEvent(context, map, eventType, eventLabel)
            }
        } catch (e: Throwable) {
            AdLogUtils.i(tag, "EventReportDelegateImpl  onEvent 2  error:", e)
        }
    }


    override fun pause(context: Context?) {
        // A null context is dropped without calling STManager.
        if (context == null)
            return
        STManager.getInstance().pause(context)
    }

    override fun resume(context: Context?) {
        if (context == null)
            return
        STManager.getInstance().resume(context)
    }

    @JvmStatic
    fun checkAndInit(applicationContext: Context, brand: String, region: String): EventReportDelegate? {
        // For an unsupported region no init is started and the caller gets null instead of the
        // delegate.
        if (RegionUtils.isUnsupportedRegion(region)) return null
        // The block runs through ThreadUtils.execute, so this method returns before init has
        // finished; events reported in between are queued.
        ThreadUtils.execute {
            if (!hasInit) {
                synchronized(initLock) {
                    try {
                        val start = System.currentTimeMillis()
                        val logOn = AdLogUtils.isAdLogOpen()
                        if (logOn) {
                            ObusLogConfig.instance.setDebug(true)
                            STManager.getInstance().enableDebugLog()
                        }
                        STManager.getInstance().init(applicationContext, brand, region)
                        val end = System.currentTimeMillis()
                        AdLogUtils.i(tag, "EventReportDelegateImpl  init:  adLogOpen：$logOn  cost time:${(end - start)}")
                    } catch (e: Throwable) {
                        // An init failure is only logged; the replay below still runs and hasInit
                        // still becomes true.
                        AdLogUtils.e(tag, "EventReportDelegateImpl  init error", e)
                    }

                    //有初始化完成之前的埋点上报，上报完成
                    synchronized(initCompleteListener) {
                        // The lock keeps enqueueIfPending from adding while the queue is replayed
                        // and cleared, so nothing is lost between the loop and clear().
                        for (softReference in initCompleteListener) {
                            softReference.get()?.onInitComplete()
                        }
                        initCompleteListener.clear()
                        // Set inside the same lock as enqueueIfPending's check, so each event is
                        // either in this replay or sent directly afterwards.
                        hasInit = true
                    }
                }
            }
        }
        return this@EventReportDelegateImpl
    }

    interface InitCompleteListener {
        fun onInitComplete()
    }

    /**
     * Queues the event while init has not completed; returns false if it must be sent directly.
     */
    private fun enqueueIfPending(listener: InitCompleteListener): Boolean = synchronized(initCompleteListener) {
        // add always returns true for this list, so the result is true only when queued. A soft
        // reference the collector has cleared yields null at replay, and that event is skipped.
        if (hasInit) false else initCompleteListener.add(SoftReference<InitCompleteListener>(listener))
    }

    /**
     * 填充公共参数
     * @param map
     */
    private fun fillExtraInfo(map: Map<String?, String?>?) {
        try {
            // Only a map that passes the MutableMap check gets networkId, replacing any existing
            // value; a null or read-only map is left unchanged.
            if (map is MutableMap<String?, String?>) {
                map["networkId"] = NetworkStateManager.currentNetTypeDetail
            }
        } catch (e: Exception) {
            AdLogUtils.e(tag, e)
        }
    }

    /**
     * 使用onEvent (eventId,map)方式上报数据,带有返回值
     *
     * @param context
     * @param eventId
     * @param map
     * @return
     */
    fun onEventWithReturn(context: Context?, eventId: String?, map: Map<String?, String?>?): String {
        // Stays "" when STManager returns null, and "" is also returned when the call throws.
        var result = ""
        try {
            fillExtraInfo(map)
            // Not queued: before init completes this still calls STManager directly.
            result = STManager.getInstance().onEvent(context, eventId, map) ?: result
        } catch (e: Throwable) {
            AdLogUtils.i(tag, "EventReportDelegateImpl  onEventWithReturn  error:", e)
            return ""
        }
        return result
    }
}
