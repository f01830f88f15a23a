/*
 * Routes handler messages to an OperationListener, holding that listener only through a weak
 * reference.
 */
package app.recyclebin.listener

import android.os.Message
import androidx.activity.ComponentActivity
import com.velvatra.common.utils.WeakReferenceHandler
import java.lang.ref.WeakReference

class ListenerHandler(
    activity: ComponentActivity,
    listener: OperationListener
) : WeakReferenceHandler<ComponentActivity>(activity) {

    // 持有 Listener 的弱引用
    private val listenerRef = WeakReference(listener)

    /**
     * A message that arrives after the listener has been collected is dropped.
     */
    override fun onMessage(msg: Message, activity: ComponentActivity) {
        listenerRef.get()?.handleMessage(msg, activity)
    }
}
