/*
 * Registers a broadcast receiver at runtime through whichever registerReceiver overload the
 * running Android release provides.
 */
package accessibility.selector

import android.content.Context
import android.content.IntentFilter

import com.oplus.filemanager.simulateclick.SimulateClickReceiver
import android.os.Build

abstract class ReceiverRegistry {
    companion object {
        // 支持时带上标志位 2 注册广播接收器
        @JvmStatic
        fun registerReceiverCompat(
            context: Context,
            receiver: SimulateClickReceiver?,
            filter: IntentFilter
        ) {
            // Only API 33 (TIRAMISU) and later have the overload that takes an export flag; older
            // releases fall back to the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
    }
}
