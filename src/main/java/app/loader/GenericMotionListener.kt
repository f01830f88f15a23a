package app.loader

import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Scrolls a file list by a mouse wheel or touchpad scroll: the vertical scroll axis, times the
 * platform's scroll factor, moves the list. Any other motion is left to the view.
 */
class GenericMotionListener : View.OnGenericMotionListener {
    override fun onGenericMotion(view: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_SCROLL || !event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return false
        }
        val axis = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
        if (axis == 0f) {
            return false
        }
        val factor = ViewConfiguration.get(view.context).scaledVerticalScrollFactor
        view.scrollBy(0, -(axis * factor).toInt())
        return true
    }
}
