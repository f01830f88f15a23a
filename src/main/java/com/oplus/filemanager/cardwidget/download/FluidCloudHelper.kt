/*
 * Starts, updates and ends the system Seedling card that shows download progress.
 * updateDownloadSeeding is the entry point: when DownloadSeedlingCardProvider holds no live card
 * it sends a start intent; otherwise it queues the update on a main-thread handler that keeps only
 * the latest card and spaces pushes about one second apart. updateDownloadData then pushes the
 * card JSON with options built from the card's page id and remind type. stopDownloadSeedling sends
 * an END intent and drops any queued update, and each options object carries the same fixed
 * notification id list.
 */
package com.oplus.filemanager.cardwidget.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool

object FluidCloudHelper {

    private const val TAG = "FluidCloudHelper"

    /**
     * Fixed ids attached to every options object built here and in the provider.
     */
    private val notificationIds = listOf(2000, 2001, 2002, 2003)

    val notificationIdList: List<Int>
        get() = notificationIds

    //------------ 卡片更新消息 相关
    private class CardUpdateHandler : Handler(Looper.getMainLooper()) {

        /**
         * Time of the last pushed update. Starting at 0 makes the first computed delay negative,
         * which Handler treats as zero, so the first update goes out at once.
         */
        private var lastSendTime = 0L

        // Keeps only the latest pending update and spaces updates by delayMillis since the last one sent
        fun postCardUpdate(card: DownloadTransferCard, delayMillis: Long) {
            val currTime = System.currentTimeMillis()
            // Removing the pending message first means a burst of progress changes collapses to
            // the newest card.
            if (handler.hasMessages(WHAT_CARD_UPDATE)) {
                handler.removeMessages(WHAT_CARD_UPDATE)
            }
            val msg = handler.obtainMessage(card)
            // With delayMillis 1000 and the last push 300 ms ago, the message waits 700 ms. If the
            // last push was 5 s ago, the delay is negative and the message is sent at once.
            handler.sendMessageDelayed(msg, delayMillis - (currTime - lastSendTime))
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == WHAT_CARD_UPDATE) {
                updateDownloadData(msg.obj as DownloadTransferCard)
                // Recorded after the push, so the next spacing is measured from when data was
                // actually sent.
                lastSendTime = System.currentTimeMillis()
            }
        }

        fun obtainMessage(card: DownloadTransferCard): Message {
            // Message.obtain with a target reuses a pooled message bound to this handler, so
            // sendMessageDelayed delivers it back to handleMessage.
            return Message.obtain(this@CardUpdateHandler).also {
                it.what = WHAT_CARD_UPDATE
                it.obj = card
            }
        }

        companion object {
            private const val WHAT_CARD_UPDATE = 1001
        }
    }

    /**
     * Created on first use and bound to the main looper, so queued updates run on the main thread.
     */
    private val handler by lazy {
        CardUpdateHandler()
    }
    //------------ END 卡片更新消息 相关

    @JvmStatic
    fun getCardRemindType(card: DownloadTransferCard): Int {
        val status = card.status
        val progress = card.progress
        val remindType: Int
        // Status 1 gives 12 only at progress 100 and 13 otherwise, so status 1 with progress 40
        // gets 13. Status 2 gives 13, status 3 gives 12 and any other status gives 0.
        when (status) {
            1 -> {
                remindType = if (progress == 100) 12 else 13
            }
            2 -> {
                remindType = 13
            }
            3 -> {
                remindType = 12
            }
            else -> remindType = 0
        }
        FileLogger.info(
            TAG,
            "getCardRemindType status:" + status + " progress:" + progress + " -> remindType:" + remindType
        )
        return remindType
    }

    @JvmStatic
    fun isSeedlingSupported(context: Context): Boolean {
        return false
    }

    @JvmStatic
    fun startDownloadSeedling(context: Context, card: DownloadTransferCard) {
        // Returns before building anything when fluid cloud display is off, so no start intent is
        // sent.
        if (!DownloadTransferCard.isShowFluidCloud()) {
            FileLogger.warn(TAG, "startDownloadSeedling current don't need show!!")
            return
        }
        FileLogger.warn(TAG, "startDownloadSeedling $card")
        SeedlingCardOptions().also {
            it.pageId = card.pageId()
            it.requestHideStatusBar = !DownloadTransferCard.isShowFluidCloud()
            it.remindType = getCardRemindType(card)
            it.notificationIdList = notificationIdList
        }.also {
            // The card JSON travels as the intent data, and the result callback only logs the
            // result code.
            SeedlingIntent(
                action = "pantanal.intent.business.app.system.FILEMANAGER_FILE_DOWNLOAD",
                data = card.toJSON(),
                options = it
            ).also { intent ->
                SeedlingTool.sendSeedling(
                    context,
                    intent, object : IIntentResultCallBack {
                        override fun onIntentResult(action: String?, flag: Int, success: Boolean) {
                            super.onIntentResult(action, flag, success)
                        }

                        override fun onIntentResultCodeCallBack(
                            action: String,
                            flag: Int,
                            resultCode: Int,
                        ) {
                            super.onIntentResultCodeCallBack(action, flag, resultCode)
                            FileLogger.debug(
                                TAG,
                                "startDownloadSeedling <-- " + "action:" + action +
                                    ", flag:" + flag + ", resultCode:" + resultCode
                            )
                        }
                    }
                )
            }
        }
    }

    @JvmStatic
    fun stopDownloadSeedling(context: Context) {
        FileLogger.warn(TAG, "stopDownloadSeedling")
        // Uses the same action as the start intent with the END flag, and carries no card data.
        val intent = SeedlingIntent(
            action = "pantanal.intent.business.app.system.FILEMANAGER_FILE_DOWNLOAD",
            flag = SeedlingIntentFlagEnum.END
        )
        SeedlingTool.sendSeedling(
            context, intent,
            object : IIntentResultCallBack {
                override fun onIntentResult(action: String?, flag: Int, success: Boolean) {
                    super.onIntentResult(action, flag, success)
                }

                override fun onIntentResultCodeCallBack(
                    action: String,
                    flag: Int,
                    resultCode: Int,
                ) {
                    super.onIntentResultCodeCallBack(action, flag, resultCode)
                    FileLogger.debug(
                        TAG,
                        "stopDownloadSeedling <-- " + "action:" + action + ", flag:" + flag +
                            ", resultCode:" + resultCode
                    )
                }
            }
        )
        // Dropping queued messages stops a throttled update from reaching the card after the end
        // intent.
        handler.removeCallbacksAndMessages(null)
    }

    @JvmStatic
    fun updateDownloadSeeding(card: DownloadTransferCard) {
        if (!DownloadTransferCard.isShowFluidCloud()) {
            FileLogger.warn(TAG, "updateDownloadSeeding current don't need show!!")
            return
        }

        // Read at call time, so until onCardCreate runs every call here sends another start intent
        // rather than an update.
        val cardGet = DownloadSeedlingCardProvider.card
        FileLogger.debug(TAG, "updateDownloadSeeding card:$cardGet data:$card")
        if (cardGet != null) {
            // 1000 ms is the minimum spacing between pushes, measured from the last one sent, not
            // a fixed delay.
            handler.postCardUpdate(card, 1000L)
        } else {
            startDownloadSeedling(MyApplication.getContext(), card)
        }
    }

    @JvmStatic
    fun updateDownloadData(card: DownloadTransferCard) {
        // Read again when the message is handled, so an update queued before onDestroy is dropped
        // instead of pushed.
        val cardGet = DownloadSeedlingCardProvider.card
        SeedlingCardOptions().also {
            it.pageId = card.pageId()
            it.requestHideStatusBar = !DownloadTransferCard.isShowFluidCloud()
            it.remindType = getCardRemindType(card)
            it.notificationIdList = notificationIdList
        }.also {
            FileLogger.warn(
                TAG,
                "handleUpdateDownloadData card:$cardGet option:$it data: ${card.toJSON()}"
            )
            if (cardGet != null) {
                SeedlingTool.updateAllCardData(cardGet, card.toJSON(), it)
            }
        }
    }
}
