/*
 * Serves one Messenger client on the main thread. On a connect message it keeps the client's reply
 * Messenger, sends back a newly generated request id, then turns the message's Bundle into an
 * operation request and dispatches it through StorageClient. When the dispatch reports completion,
 * a disconnect message goes to the same Messenger. replyMessenger is the shared state between
 * these steps, and each connect overwrites it. A completion callback therefore reaches whichever
 * client connected last.
 */
package app.operate

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import app.operate.OperateRequestFactory
import app.scopes.StorageClient
import com.velvatra.common.utils.Logger2
import java.util.UUID

class FileOperateHandler(private val context: Context) : Handler(Looper.getMainLooper()) {

    @Throws(RemoteException::class)
    private fun replyMessage(msg: Message): Message {
        // Taken from the message pool and returned even when nothing was sent; handleMessage
        // discards the return value.
        val replyMsg = Message.obtain()
        Logger2.debugWithTag(TAG, "replyMessage -> msg = ${msg.what}")
        when (msg.what) {
            CONNECT_SERVER_MSG -> {
                try {
                    // Must be stored before sendReply, which sends through this field; a null
                    // replyTo makes every later send a silent no-op.
                    replyMessenger = msg.replyTo
                    val requestId = generateRequestId()
                    // The client gets its id first; the completion callback then sends a message
                    // of its own (the reply may be delivered and recycled by then).
                    sendReply(replyMsg, requestId)
                    // With null message data nothing is dispatched, so the client never receives
                    // the disconnect message.
                    executeRequest(context, msg.data, requestId)
                } catch (e: RemoteException) {
                    Logger2.errorWithTag(TAG, "onBind -> replyTo error: ${e.message}")
                }
            }

            else -> super.handleMessage(msg)
        }
        return replyMsg
    }

    override fun handleMessage(msg: Message) {
        try {
            replyMessage(msg)
        } catch (e: RemoteException) {
            Logger2.errorWithTag(TAG, "handleMessage RemoteException: ${e.message}")
        }
    }

    @Throws(RemoteException::class)
    private fun sendReply(msg: Message, requestId: String) {
        Logger2.debugWithTag(TAG, "replyClient -> requestId = $requestId")
        val reply = Bundle()
        reply.putString(REQUEST_RESULT_KEY2, requestId)
        msg.data = reply

        msg.what = CONNECT_SERVER_REPLY
        try {
            // A failed send is logged and swallowed here, so executeRequest still runs after it.
            replyMessenger?.send(msg)
        } catch (e: RemoteException) {
            Logger2.errorWithTag(TAG, "replyClient -> error: $e")
        }
    }

    private fun executeRequest(
        context: Context,
        bundle: Bundle?,
        requestId: String
    ) {
        bundle?.let {
            val request = OperateRequestFactory.fromBundle(it)
            Logger2.debugWithTag(TAG, "executeRequest -> operateRequest = $request")
            // Overwrites any id the factory set, so the report carries the same id the client was
            // just given.
            request.requestId = requestId
            // The callback reads replyMessenger when it runs, not when the request is dispatched.
            StorageClient.getInstance().dispatchReport(context, request) {
                Logger2.debugWithTag(TAG, "executeRequest -> send msg to stop FileOperateService")
                val msg = Message.obtain()
                msg.what = DISCONNECT_SERVER_MSG
                msg.data = Bundle()
                try {
                    replyMessenger?.send(msg)
                } catch (e: RemoteException) {
                    Logger2.errorWithTag(TAG, "executeRequest -> send message error: $e")
                }
            }
        }
    }

    private fun generateRequestId(): String {
        // The id is the current time in milliseconds, an underscore, then a random UUID.
        return System.currentTimeMillis().toString() + "_" + UUID.randomUUID().toString()
    }

    private var replyMessenger: Messenger? = null

    companion object {
        private const val TAG = "FileOperateHandler"
        private const val CONNECT_SERVER_MSG = 2
        private const val CONNECT_SERVER_REPLY = 1
        private const val DISCONNECT_SERVER_MSG = 2
        private const val REQUEST_RESULT_KEY2 = "result"
    }
}
