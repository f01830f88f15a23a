/*
 * Receives an operation result through Consumer.accept and sends it to the sync peer as an
 * AsyncOperationInfo JSON string built from the original request. syncResult gets a MsgSyncClient,
 * connects, and registers a state callback. It then blocks the calling thread for up to ten
 * seconds on a one-shot latch. The latch is released when the sync finishes, when the channel
 * closes, or when the client reports a syncCount below 2, in which case nothing is sent.
 */
package operate

import android.content.Context
import com.velvatra.common.utils.FileLogger
import com.oplus.oworksdk.MsgSyncClient
import app.operate.OperateRequest
import app.operate.OperateResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import synergy.callback.SyncCallback
import synergy.callback.SyncStateCallback
import synergy.client.SynergyClientBuilder

class OperateReplyTask(
    private val context: Context,
    private val requestId: String,
    private val request: OperateRequest
) : Consumer<OperateResult> {

    companion object {
        private const val TAG = "OperateReplyTask"
    }

    /**
     * Count of 1 and never reset: once released, any later await on this instance returns at once.
     */
    private val latch = CountDownLatch(1)


    fun handleResponse(
        response: OperateResult
    ) {
        FileLogger.debugWithTag(TAG, "accept -> requestId = $requestId response = $response")
        syncResult(response)
    }

    override fun accept(t: OperateResult) {
        handleResponse(t)
    }

    fun syncResult(result: OperateResult) {
        // A missing builder instance and a client of another type both end up as null here.
        val msgSyncClient =
            SynergyClientBuilder.getInstance()
                ?.createClient(context) as? MsgSyncClient
        if (msgSyncClient == null) {
            FileLogger.debugWithTag(TAG, "syncResult -> msgSyncClient is null.")
            return
        }
        msgSyncClient.connect()
        msgSyncClient.setSyncStateCallback(object : SyncStateCallback {
            override fun onOpen() {
                FileLogger.debugWithTag(TAG, "syncResult -> register SyncState onOpen")
                // A syncCount below 2 is taken as "not ready". The latch is released so the caller
                // stops waiting, and nothing is sent.
                if (msgSyncClient.syncCount < 2) {
                    FileLogger.debugWithTag(TAG, "syncResult -> sync client is not ready.")
                    latch.countDown()
                    return
                }

                if (result is OperateResult && request is OperateRequest) {
                    // requestId is used both as the JSON id and as the syncSingle key.
                    val value = buildResultOperation(requestId, request, result)
                    msgSyncClient.syncSingle(
                        requestId,
                        value,
                        object : SyncCallback {
                            override fun onFinished(state: Int) {
                                FileLogger.debugWithTag(TAG, "syncResult -> state = $state")
                                latch.countDown()
                            }
                        }
                    )
                }
            }

            override fun onClose() {
                FileLogger.debugWithTag(TAG, "syncResult -> register SyncState onClose")
                latch.countDown()
            }
        })
        try {
            // The Boolean result is not checked, so a timeout and a finished sync both just
            // return.
            latch.await(10L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            FileLogger.debugWithTag(TAG, "syncResult -> await error = ${e.message}")
        }
    }
}
