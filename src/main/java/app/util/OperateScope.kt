package app.util

import android.content.Context
import android.os.PowerManager
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2

/**
 * Keeps the device awake while a remote caller's copy or cut runs (begin before the work, end
 * after it), so a long operation is not stopped when the screen goes off. Operations may overlap:
 * the lock is held from the first begin until the last end.
 */
object OperateScope {
    private const val TAG = "OperateScope"
    // A lost end() still lets the device sleep after this long.
    private const val MAX_HOLD_MILLIS = 30 * 60 * 1000L

    private var wakeLock: PowerManager.WakeLock? = null
    private var running = 0

    @JvmStatic
    @Synchronized
    fun begin() {
        running++
        if (running > 1) return
        val powerManager = MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE) as? PowerManager
        wakeLock = powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "filemanager:operate")?.apply {
            setReferenceCounted(false)
            acquire(MAX_HOLD_MILLIS)
        }
        Logger2.debugWithTag(TAG, "begin -> wake lock held: ${wakeLock?.isHeld}")
    }

    @JvmStatic
    @Synchronized
    fun end() {
        if (running == 0) return
        running--
        if (running > 0) return
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
        Logger2.debugWithTag(TAG, "end -> wake lock released")
    }
}
