package accessibility.selector

import android.content.Context
import android.content.IntentFilter

import com.oplus.filemanager.simulateclick.SimulateClickReceiver

abstract class ReceiverRegistry {
    companion object {
        // 支持时带上标志位 2 注册广播接收器
        @JvmStatic
        fun registerReceiverCompat(
            context: Context,
            receiver: SimulateClickReceiver?,
            filter: IntentFilter
        ) {
            if (BaseListAdapter.isReceiverFlagSupported()) {
                context.registerReceiver(receiver, filter, 2)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
    }
}
