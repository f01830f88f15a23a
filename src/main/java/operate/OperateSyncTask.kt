/*
 * Runs as a named file-service task that tells the sync peer about a file operation on a set of
 * paths. runTask gets a MsgSyncClient, connects, and registers a state callback. When the channel
 * opens, the callback sends one operation JSON under a fresh request id. The calling thread waits
 * up to ten seconds on a one-shot latch. The latch is released when the send finishes, when the
 * channel closes, when the client is not ready, or when onOpen throws. A finally block then clears
 * the callback and disconnects, whether the wait ended normally, by timeout or by interrupt.
 */
package operate

import android.os.DeadObjectException
import app.fileservice.FileServiceRunnable
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.oworksdk.MsgSyncClient
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import synergy.callback.SyncCallback
import synergy.callback.SyncStateCallback
import synergy.client.SynergyClientBuilder

/**
 * operateType goes into both the task name, for example "operate-sync-2", and the operation field.
 * paths become the target field.
 */
class OperateSyncTask(private val operateType: Int, private val paths: HashSet<String>) :
    FileServiceRunnable("operate-sync-$operateType") {

    companion object {
        private const val TAG = "OperateSyncTask"
    }

    private val latch = CountDownLatch(1)
    override fun runTask() {
        FileLogger.debugWithTag(
            TAG, "runInternal -> operateType = $operateType ; path = $paths"
        )
        val msgSyncClient =
            SynergyClientBuilder.getInstance()
                ?.createClient(MyApplication.getAppContext().applicationContext) as? MsgSyncClient
        if (msgSyncClient == null) {
            FileLogger.debugWithTag(TAG, "runInternal -> msgSyncClient is null.")
            return
        }
        try {
            // DeadObjectException is only logged. The callback is still registered and the wait
            // still happens, so unless a callback fires, the wait ends by timeout.
            msgSyncClient.connect()
        } catch (e: DeadObjectException) {
            FileLogger.debugWithTag(TAG, "DeadObjectException ${e.message}")
        }
        msgSyncClient.setSyncStateCallback(object : SyncStateCallback {
            override fun onOpen() {

                FileLogger.debugWithTag(TAG, "runInternal -> register SyncState onOpen")
                // Catching every Throwable makes sure a failure inside onOpen still releases the
                // latch instead of leaving runTask blocked for the full timeout.
                try {
                    FileLogger.debugWithTag(
                        TAG,
                        "runInternal -> ready = ${msgSyncClient.syncCount}"
                    )
                    // Same readiness rule as in OperateReplyTask: a syncCount below 2 means
                    // nothing is sent.
                    if (msgSyncClient.syncCount < 2) {
                        FileLogger.debugWithTag(TAG, "syncResult -> sync client is not ready.")
                        latch.countDown()
                        return
                    }

                    // The id has the form "<current millis>_<random UUID>".
                    val requestId = "${System.currentTimeMillis()}_${UUID.randomUUID()}"
                    msgSyncClient.syncSingle(
                        requestId,
                        buildDeleteOperation(requestId, operateType, paths),
                        object : SyncCallback {
                            override fun onFinished(state: Int) {
                                FileLogger.debugWithTag(TAG, "syncMap -> onFinished = $state")
                                latch.countDown()
                            }
                        }
                    )
                } catch (e: Throwable) {
                    FileLogger.errorWithTagAndThrowable(TAG, "onOpen failed: ${e.message}", e)
                    latch.countDown()
                }
            }

            override fun onClose() {
                FileLogger.debugWithTag(TAG, "runInternal -> register SyncState onClose")
                latch.countDown()
            }
        })
        try {
            latch.await(10L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            FileLogger.errorWithTag(TAG, "runInternal -> await error = ${e.message}")
        } finally {
            // Clearing the callback before disconnecting stops later state events from reaching
            // this finished task.
            msgSyncClient.setSyncStateCallback(null)
            msgSyncClient.disconnect()
        }
    }
}
