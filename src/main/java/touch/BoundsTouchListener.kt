/*
 * Reports whether a click on a view landed before targetView's leading edge inside boundsView.
 * onTouch stores the touch X in the shared TouchHelper.touchX, plus a copy of the down event, and
 * returns false so onClick still fires; onClick then passes 1 or 0 with that event.
 */
package touch

import android.view.MotionEvent
import android.view.View

class BoundsTouchListener(
    private var boundsView: View?,
    private var targetView: View?,
    private val callback: (clickAction: Int, event: MotionEvent?) -> Unit
) : View.OnClickListener, View.OnTouchListener {

    private var lastEvent: MotionEvent? = null

    fun isWithinBounds(): Boolean {
        val locationParent = IntArray(2)
        val locationChild = IntArray(2)
        var width = 0

        if (targetView != null) {
            targetView?.getLocationInWindow(locationParent)
            width = targetView?.width ?: 0
        } else {
            boundsView?.getLocationInWindow(locationParent)
        }

        boundsView?.getLocationInWindow(locationChild)

        val isRtl = com.velvatra.common.utils.FeatureUtils.isRtl()
        return if (isRtl) {
            // With the target at x 200 and the bounds view at 50, the LTR limit is 150, so a touch
            // at 120 gives true; RTL moves the limit to the target's trailing edge by adding its
            // width. Without targetView both offsets and the width are 0.
            TouchHelper.touchX > locationParent[0] + width - locationChild[0]
        } else {
            TouchHelper.touchX < locationParent[0] - locationChild[0]
        }
    }

    override fun onClick(v: View?) {
        if (isWithinBounds()) {
            callback(1, lastEvent)
        } else {
            callback(0, lastEvent)
        }
    }

    /** 返回 false 让事件继续下传，不拦截 onClick 触发 */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            // Recycling the previous copy keeps only one obtained event per listener.
            lastEvent?.recycle()
            lastEvent = event?.let { MotionEvent.obtain(it) }
        }
        TouchHelper.touchX = event?.x ?: 0f
        return false
    }
}
