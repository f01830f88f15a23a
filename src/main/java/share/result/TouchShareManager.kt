/*
 * Wraps the interconnect Share SDK around one lazily created Share instance and the ShareAgent
 * found through tap share. registerTapShareEvent subscribes to TAP_SHARE; its callback stores the
 * found agent and reports true to the stored consumer. share then sends data through that agent.
 * isConnected reports whether an agent is held, from the first onAgentFound until release.
 * Registration, unregistration and sharing all block on SDK futures with get(), so callers should
 * stay off the main thread.
 */
package share.result

import android.content.Context
import android.content.Intent
import app.base.BaseFileBean
import app.thread.CoroutineUtils.runBackgroundSuspend
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.interconnect.share.sdk.Share
import com.oplus.interconnect.share.sdk.ShareAgent
import com.oplus.interconnect.share.sdk.ShareEventCallback
import com.oplus.interconnect.share.sdk.data.ShareEvent
import com.oplus.interconnect.share.sdk.data.SharedData
import share.ShareCardOptionsFactory
import share.ShareCardUIParams
import share.ShareDataFactory
import java.util.concurrent.ExecutionException
import java.util.function.Consumer

object TouchShareManager {

    private var tapShareConsumer: Consumer<Boolean>? = null
    private var shareAgent: ShareAgent? = null

    /**
     * Created on first use, from the application context, by any method that touches share.
     */
    private val share by lazy {
        createShare(MyApplication.getAppContext())
    }

    fun createShare(context: Context) = Share.create(context)

    /**
     * The data is null when the action does not match or tap share is unavailable, and that null
     * is passed to ShareDataFactory as is.
     */
    fun parseSharedData(intent: Intent): Pair<Int, List<String>?> {
        return runBackgroundSuspend {
            val data = getSharedData2(intent)
            ShareDataFactory.parseSharedData(data)
        }
    }

    fun getSharedData2(intent: Intent): SharedData? {
        val action = intent.action
        // Any other action, including a null one, returns null before the SDK is touched.
        if ("com.oplus.interconnect.action.SHARED_DATA" != action) {
            FileLogger.warnWithTag("TouchShareManager", "getSharedData action:$action isn't action:com.oplus.interconnect.action.SHARED_DATA")
            return null
        }
        if (!isAvailable()) {
            FileLogger.warnWithTag("TouchShareManager", "getSharedData isn't available!!!")
            return null
        }
        return share.getSharedData(intent)
    }

    fun isAvailable(): Boolean {
        val available = share.isTapShareAvailable()
        FileLogger.warnWithTag("TouchShareManager", "isAvailable :$available")
        return available
    }

    fun isConnected(): Boolean {
        return shareAgent != null
    }

    /**
     * The consumer is stored before subscribing so the callback can reach it. get() waits for the
     * subscription result, and its success code decides the return value.
     */
    fun registerTapShareEvent(consumer: Consumer<Boolean>): Boolean {
        if (!isAvailable()) {
            FileLogger.errorWithTag("TouchShareManager", "registerTapShareEvent is not available")
            return false
        }
        tapShareConsumer = consumer
        val result = share.on(ShareEvent.TAP_SHARE, object : ShareEventCallback {
            // Each onAgentFound replaces the held agent, so later shares go to the most recently
            // found one.
            override fun onAgentFound(shareAgent: ShareAgent) {
                FileLogger.warnWithTag("TouchShareManager", "registerTapShareEvent onAgentFound:$shareAgent consumer:${tapShareConsumer}")
                TouchShareManager.shareAgent = shareAgent
                tapShareConsumer?.accept(true)
            }
        }).get()
        FileLogger.debugWithTag("TouchShareManager", "registerTapShareEvent result:${ResultCodeFormatter.describe(result.resultCode)}")
        return ResultCodeFormatter.isSuccess(result.resultCode)
    }

    /**
     * Does not unsubscribe from TAP_SHARE, so while registration stays, a later onAgentFound sets
     * an agent again.
     */
    fun release() {
        FileLogger.warnWithTag("TouchShareManager", "release")
        shareAgent = null
        tapShareConsumer = null
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun share(source: Int, files: List<BaseFileBean>, uiParams: ShareCardUIParams): Boolean {
        FileLogger.debugWithTag("TouchShareManager", "share from:$source files:${files.size} agent:${shareAgent}")
        val agent = shareAgent ?: return false
        val sharedData = ShareDataFactory.createSharedData(source, files)
        val cardOptions = ShareCardOptionsFactory.createCardOptions(uiParams)
        FileLogger.debugWithTag("TouchShareManager", "share options:$cardOptions data:${sharedData.getRecords()}")
        val result = agent.share(sharedData, cardOptions).get()
        FileLogger.debugWithTag("TouchShareManager", "share result:${ResultCodeFormatter.describe(result.resultCode)}")
        return ResultCodeFormatter.isSuccess(result.resultCode)
    }

    /**
     * Clears only the consumer and leaves shareAgent, so isConnected stays true until release.
     */
    fun unregisterTapShareEvent(): Boolean {
        if (!isAvailable()) {
            FileLogger.errorWithTag("TouchShareManager", "unregisterTapShareEvent is not available")
            return false
        }
        val result = share.off(ShareEvent.TAP_SHARE).get()
        FileLogger.debugWithTag("TouchShareManager", "unregisterTapShareEvent result:${ResultCodeFormatter.describe(result.resultCode)}")
        tapShareConsumer = null
        return ResultCodeFormatter.isSuccess(result.resultCode)
    }
}
