package inputdevice

import android.content.Context
import android.hardware.input.InputManager
import android.view.MotionEvent

/** Reads which input device events come from. */
object InputDeviceHelper {
    /** Name of the device that sent the event, or null when the device is unknown. */
    fun getDeviceName(event: MotionEvent): String? = event.device?.name

    /** Id of the first external input device, or -1 when there is none. */
    fun readDeviceId(context: Context): Long {
        val inputManager = context.getSystemService(InputManager::class.java) ?: return -1L
        return inputManager.inputDeviceIds.firstOrNull { inputManager.getInputDevice(it)?.isExternal == true }?.toLong() ?: -1L
    }
}
