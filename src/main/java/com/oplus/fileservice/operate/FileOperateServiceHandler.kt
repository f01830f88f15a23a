/*
 * Takes start messages from a client Messenger, turns the message bundle into a file request and
 * passes it to FileService under a newly generated id. The client is told the id at once in a
 * running reply. Later it gets a stop message when the service reports that no tracked requests
 * remain. Both replies go to the messenger taken from the latest start message.
 */
package com.oplus.fileservice.operate

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.velvatra.common.utils.Logger
import java.util.UUID
import request.RequestParser
import service.FileService

@SuppressLint("HandlerLeak")
class FileOperateServiceHandler(private val context: Context) :
    Handler(Looper.getMainLooper()) {
    /**
     * Each start message overwrites this, so the replies for all pending requests go to the most
     * recent client; when it is null, nothing is sent.
     */
    private var replyMessenger: Messenger? = null

    private fun executeRequest(context: Context, data: Bundle?, requestId: String, msg: Message) {
        // A missing bundle queues nothing, but replyClient still sends the running reply with the
        // new id.
        if (data == null) {
            return
        }

        val operateRequest = RequestParser.parse(data)
        Logger.debug(TAG, "executeRequest -> operateRequest = $operateRequest")

        // The parsed id is replaced so that the id given to the client is the same one the manager
        // tracks and cancels by.
        operateRequest.requestId = requestId

        // The stop callback sends its own message, separate from the one replyClient sends.
        FileService.getInstance().enqueueCancellableRequest(context, operateRequest) {
            Logger.debug(TAG, "executeRequest -> send msg to stop FileOperateService")
            // This callback can run on a pool thread from dequeueAndCheckComplete or on the thread
            // that calls cancelUniqueRequest, not only on the main looper.
            val replyData = Bundle()
            val stopMsg = Message.obtain()
            stopMsg.what = CODE_STOP
            stopMsg.data = replyData
            try {
                replyMessenger?.send(stopMsg)
            } catch (e: RemoteException) {
                Logger.error(TAG, "executeRequest -> send message error: $e")
            }
        }
    }

    private fun replyClient(msg: Message, requestId: String) {
        Logger.debug(TAG, "replyClient -> requestId = $requestId")
        val data = Bundle()
        // The id is sent under PARAM_RESULT with CODE_RUNNING, so the client learns which id the
        // request was queued under.
        data.putString(PARAM_RESULT, requestId)
        msg.data = data
        msg.what = CODE_RUNNING
        try {
            replyMessenger?.send(msg)
        } catch (e: RemoteException) {
            Logger.error(TAG, "replyClient -> error: $e")
        }
    }

    @Throws(RemoteException::class)
    fun replyMessage(msg: Message): Message {
        val replyMsg = Message.obtain()
        Logger.debug(TAG, "replyMessage -> msg = ${msg.what}")
        // Only start messages are handled here; any other code goes to the base Handler.
        if (msg.what == CODE_START) {
            try {
                replyMessenger = msg.replyTo
                val requestId = generateRequestId()
                // executeRequest runs before replyClient, so the request is already queued when
                // the client hears its id.
                executeRequest(context, msg.data, requestId, replyMsg)
                replyClient(replyMsg, requestId)
            } catch (e: RemoteException) {
                Logger.error(TAG, "onBind -> replyTo error: ${e.message}")
            }

        } else {
            super.handleMessage(msg)
        }
        return replyMsg
    }

    override fun handleMessage(msg: Message) {
        try {
            replyMessage(msg)
        } catch (e: RemoteException) {
            Logger.error(TAG, "handleMessage RemoteException: ${e.message}")
        }
    }

    private fun generateRequestId(): String {
        // A timestamp prefix plus a random UUID keeps ids distinct even for requests started in
        // the same millisecond.
        return "${System.currentTimeMillis()}_${UUID.randomUUID()}"
    }

    companion object {
        private const val TAG = "FileOperateHandler"
        private const val CODE_RUNNING = 1
        private const val CODE_START = 2
        private const val CODE_STOP = 2
        private const val PARAM_RESULT = "result"
    }
}
