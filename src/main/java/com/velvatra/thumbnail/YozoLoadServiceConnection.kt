/*
 * Binds to an external thumbnail service and asks it to export an image for one document URI. It
 * turns the answer into a single success, failure, timeout or cancel report on the result
 * callback. bindWithIntent starts the binding, and onServiceConnected grants read access,
 * registers this object as the remote callback, sends the export call and arms a timeout on the
 * handler thread. notifyActionEvent carries the answer, while disconnects and dead bindings may
 * schedule a limited number of delayed rebinds on the same handler. Every ending goes through
 * unbind, which sets cancelled under the lock and calls release to clear the callback, pending
 * messages and intent.
 */
package com.velvatra.thumbnail

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import com.velvatra.thumbnail.ThumbnailManager.YoZoDocConfigs
import com.velvatra.thumbnail.doc.DocThumbnail
import app.thumbnail.fetch.DocThumbnailCallback
import app.thumbnail.fetch.DocThumbnailLoadCallback
import app.thumbnail.fetch.ThumbnailLog
import app.thumbnail.fetch.cacheKey

internal class YozoLoadServiceConnection(
    private val context: Context,
    handlerThread: HandlerThread,
    internal val docThumbnail: DocThumbnail,
    resultCallback: DocThumbnailLoadCallback,
    private val requestCode: Int
) : OfficeCallbackAidlStub(),
    ServiceConnection,
    Handler.Callback {

    /**
     * Set once by unbind and read without the lock by every callback and handler message, so
     * events arriving after the end are dropped.
     */
    @Volatile
    private var cancelled = false

    /**
     * Holds the result of the last bindService call; unbind does nothing while it is false, which
     * is why the rebind failure path forces it true.
     */
    @Volatile
    private var bound = false

    private var bindStartTime = 0L

    /**
     * Typed as the wider interface but only ever assigned the constructor's
     * DocThumbnailLoadCallback or null, so the casts below hold; null after release means no more
     * reports.
     */
    @Volatile
    private var resultCallback: DocThumbnailCallback? = resultCallback

    /**
     * Timeout and rebind messages run on the given thread's looper and reach handleMessage.
     */
    private val handler = Handler(handlerThread.looper, this)

    private val timeoutMs = YoZoDocConfigs.thumbnailTimeout

    private val rebindDelayMs = YoZoDocConfigs.rebindDelay

    private val maxRebindCount = YoZoDocConfigs.rebindMaxCount

    /**
     * Kept so a rebind can reuse it; release clears it, after which tryScheduleRebind refuses.
     */
    private var intent: Intent? = null
    /**
     * Counts rebinds scheduled over the whole life of this connection and is never reset.
     */
    private var rebindCount = 0
    /**
     * True from scheduling until the MSG_REBIND message has been handled.
     */
    private var rebindPending = false
    internal var serviceRequest: ServiceRequest? = null

    @Synchronized
    private fun release() {
        // Tells the loader the service is free while resultCallback is still set, because that
        // callback is the only route to the loader.
        serviceRequest?.removeConnection(this)
        serviceRequest = null
        resultCallback?.let { value ->
            val lc = value as DocThumbnailLoadCallback
            lc.loader.onReleaseThumbnailService(lc.thumbService)
        }
        resultCallback = null
        // 移除所有剩余 handler 消息（如 timeout、rebind），防止已取消 Connection 的消息继续执行。
        handler.removeCallbacksAndMessages(null)
        intent = null
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        log("onServiceConnected: ${name}, binder=${service}")
        // Any failure here, including one rethrown from an export call, is only logged; the
        // timeout armed below still runs, so a failed request ends through onConnectionTimeout.
        val ret = runCatching {
            val sdk = OfficeAidlStub.asInterface(service)
            context.grantUriPermission(
                YoZoDocConfigs.getYoZoPackage(), docThumbnail.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            sdk.registerCallback(this)
            // The request code decides whether the service can take the export call that carries
            // it; otherwise the URI-only call is used.
            if (ThumbServiceVersion.isServiceVersionSupported(requestCode, context)) {
                yozoImgExport(
                    sdk,
                    docThumbnail.uri.toString(),
                    requestCode
                )
            } else {
                oldYozoImgExport(
                    sdk,
                    docThumbnail.uri.toString()
                )
            }
        }

        ret.exceptionOrNull()?.run {
            logError("onServiceConnected: ERROR! $this")
        }

        // 启动連接超時計時器，在超時前服務必須回報結果，否則視為服務卡死
        handler.sendEmptyMessageDelayed(MSG_CONNECTION_TIMEOUT, timeoutMs)
    }

    @Throws(RemoteException::class)
    private fun yozoImgExport(sdk: OfficeAidlInterface, uri: String, requestCode: Int) {
        // Hand-built transaction: the interface token, URI and request code are written, then
        // readException rethrows any exception the service reported; both parcels are recycled
        // even when the call throws.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.yozo.aidl.IOfficeAidlInterface")
            data.writeString(uri)
            data.writeInt(requestCode)
            sdk.asBinder().transact(6, data, reply, 0)
            reply.readException()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    @Throws(RemoteException::class)
    private fun oldYozoImgExport(sdk: OfficeAidlInterface, uri: String) {
        // Same as yozoImgExport but with a different transaction code and no request code.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.yozo.aidl.IOfficeAidlInterface")
            data.writeString(uri)
            sdk.asBinder().transact(3, data, reply, 0)
            reply.readException()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // The timeout is removed first so it can't fire while a rebind waits; when no rebind is
        // scheduled, the caller gets a failure and the connection ends.
        handler.removeMessages(MSG_CONNECTION_TIMEOUT)
        if (cancelled) return
        log("onServiceDisconnected: $name")
        if (tryScheduleRebind()) return
        val error = IllegalStateException("YoZo service disconnect")
        synchronized(this) {
            resultCallback?.let { callback ->
                val lc = callback as DocThumbnailLoadCallback
                lc.onLoadFailed(error)
            }
        }
        unbind(true)
    }

    override fun onBindingDied(name: ComponentName?) {
        handler.removeMessages(MSG_CONNECTION_TIMEOUT)
        if (cancelled) return
        logError("onBindingDied: $name")
        if (tryScheduleRebind()) return
        val error = IllegalStateException("YoZo service died")
        synchronized(this) {
            resultCallback?.let { callback ->
                val lc = callback as DocThumbnailLoadCallback
                lc.onLoadFailed(error)
            }
        }
        unbind(true)
    }

    override fun onNullBinding(name: ComponentName?) {
        // Unlike a disconnect or a dead binding, a null binding never tries a rebind.
        handler.removeMessages(MSG_CONNECTION_TIMEOUT)
        if (cancelled) return
        logError("onNullBinding: ${name}")
        val error = IllegalStateException("YoZo service bind failed: $name")
        synchronized(this) {
            resultCallback?.let { callback ->
                val lc = callback as DocThumbnailLoadCallback
                lc.onLoadFailed(error)
            }
        }
        unbind(true)
    }

    @Synchronized
    private fun deliverResult(
        resultCode: Int,
        uri: Uri?
    ) {
        // Example: result code 0 with a URI gives onDataReady, while code 0 with a null URI, or
        // any other code, gives onLoadFailed with the code in its message.
        if (resultCode == 0 && uri != null) {
            resultCallback?.let { callback ->
                val lc = callback as DocThumbnailLoadCallback
                lc.onDataReady(uri)
            }
        } else {
            val useless = resultCallback
            if (useless != null) {
                val lc = useless as DocThumbnailLoadCallback
                val cause = IllegalStateException(
                    "LoadDocThumbServiceConnection: YoZo load fail, result=$resultCode" +
                    ", uri=${uri?.let { it.cacheKey() }}"
                )
                lc.onLoadFailed(cause)
            }
        }
    }

    /**
     * The finally block unbinds for every event, but only MSG_EVENT_EXPORT_COMPLETE reports a
     * result; any other event ends the connection silently, since a forced unbind skips onCancel.
     */
    override fun notifyActionEvent(event: Int, type: String?, uriStr: String?) {
        handler.removeMessages(MSG_CONNECTION_TIMEOUT)
        if (cancelled) return
        try {
            val useTime = SystemClock.uptimeMillis() - bindStartTime
            // A null or non-numeric type becomes -1, which deliverResult treats as a failure.
            val resultCode = type?.toIntOrNull() ?: -1
            val resultUri = uriStr?.let { Uri.parse(it) }
            log("notifyActionEvent: action=${intent?.action}, " +
                "event=$event, useTime=$useTime, resultCode=$resultCode, uri=${resultUri?.let { it.cacheKey() }}")
            when (event) {
                MSG_EVENT_EXPORT_COMPLETE -> {
                    val ret = runCatching {
                        deliverResult(resultCode, resultUri)
                    }
                    ret.exceptionOrNull()?.run {
                        logError("callbackThumbnail: ERROR! $this")
                    }
                }
            }
        } finally {
            unbind(true)
        }
    }

    fun onConnectionTimeout() {
        logError("onConnectionTimeout: action=${intent?.action}")
        // Clears every pending message, including a waiting rebind, before reporting the timeout
        // and unbinding.
        handler.removeCallbacksAndMessages(null)
        resultCallback?.let { callback ->
            val lc = callback as DocThumbnailLoadCallback
            lc.onConnectionTimeout()
        }

        unbind(true)
    }

    /**
     * 尝试调度 rebind。返回 true 表示已调度，caller 应直接返回。
     * 返回 false 表示放弃重试，caller 应走 release + callback.onFailed 兜底。
     */
    @Synchronized
    fun tryScheduleRebind(): Boolean {
        // Example with maxRebindCount 2: the first two disconnects schedule rebinds and the third
        // returns false.
        val storedIntent = intent ?: return false
        if (rebindPending) return false
        if (rebindCount >= maxRebindCount) return false
        rebindCount++
        rebindPending = true
        log("tryRebind: delay, ${storedIntent.action}, count=$rebindCount")
        handler.sendEmptyMessageDelayed(MSG_REBIND, rebindDelayMs)
        return true
    }

    fun bindWithIntent(source: String, newIntent: Intent): Boolean {
        // If bindService throws, bound keeps its previous value, which is why the rebind path
        // clears it beforehand.
        bindStartTime = 0L
        val ret = runCatching {
            bindStartTime = SystemClock.uptimeMillis()
            intent = newIntent
            log("$source: ${newIntent.action}")
            bound = context.bindService(newIntent, this, Context.BIND_AUTO_CREATE)
        }
        ret.exceptionOrNull()?.run {
            logError("$source: ERROR! $this")
        }
        return bound
    }

    fun unbind(force: Boolean) {
        // Checked once without the lock and again under it, so only the first caller unbinds;
        // force skips onCancel for paths that already reported a result, failure or timeout.
        if (bound && !cancelled) {
            synchronized(this) {
                if (!bound || cancelled) return
                cancelled = true
                val ret = runCatching {
                    log("unbindService: ${intent?.action}")
                    context.unbindService(this)
                }
                ret.exceptionOrNull()?.run {
                    logError("cancel: unbindService ERROR! $this")
                }
                if (!force) {
                    resultCallback?.let { callback ->
                        val lc = callback as DocThumbnailLoadCallback
                        lc.onCancel()
                    }
                }
                release()
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // Catches messages that were already being dispatched when release removed the rest.
        if (cancelled) {
            logError("handleMessage: cancelled")
            return false
        }
        log("handleMessage: what=${msg.what}")
        when (msg.what) {
            MSG_CONNECTION_TIMEOUT -> onConnectionTimeout()
            MSG_REBIND -> {
                val storedIntent = intent
                if (storedIntent != null) {
                    // Cleared first so a throwing bindService reads as a failed rebind.
                    bound = false
                    if (!bindWithIntent("rebind", storedIntent)) {
                        synchronized(this) {
                            resultCallback?.let { callback ->
                                val lc = callback as DocThumbnailLoadCallback
                                lc.onLoadFailed(IllegalStateException("YoZo service rebind failed"))
                            }
                        }
                        // Forced true so unbind passes its bound check and still runs release
                        // after the failure report.
                        bound = true
                        unbind(true)
                    }
                    // Cleared only after the attempt, so a disconnect arriving during the bind
                    // can't schedule a second rebind.
                    rebindPending = false
                }
            }
        }
        return true
    }

    private fun log(msg: String) = ThumbnailLog.debug(TAG, msg)

    private fun logError(msg: String) = ThumbnailLog.error(TAG, msg)

    companion object {
        private const val TAG = "LoadDocThumbServiceConnection"
        private const val MSG_REBIND = 1001
        private const val MSG_CONNECTION_TIMEOUT = 1002
        private const val MSG_EVENT_EXPORT_COMPLETE = 10000

        var generation = -1
    }

}
