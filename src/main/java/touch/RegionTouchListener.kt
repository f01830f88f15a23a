/*
 * Tests whether the last touch fell in the top band of the view: the left part up to width in LTR,
 * or anything right of width in RTL. onTouch writes both coordinates to TouchHelper before onClick
 * reads them.
 */
package touch

import android.view.MotionEvent
import android.view.View

class RegionTouchListener(
    private var width: Int,
    private var height: Int,
    private val callback: (clickAction: Int) -> Unit
) : View.OnTouchListener, View.OnClickListener {

    fun isInsideRegion(x: Float, y: Float): Boolean {
        val isRtl = com.velvatra.common.utils.FeatureUtils.isRtl()
        return if (isRtl) {
            // All comparisons are strict, so a point exactly on an edge or at 0 counts as outside.
            x > width && y > 0 && y < height
        } else {
            x > 0 && x < width && y > 0 && y < height
        }
    }

    override fun onClick(v: View?) {
        if (isInsideRegion(TouchHelper.touchX, TouchHelper.touchY)) {
            callback(1)
        } else {
            callback(0)
        }
    }

    /** 返回 false 让事件继续下传，不拦截 onClick 触发 */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        TouchHelper.touchY = event?.y ?: 0f
        TouchHelper.touchX = event?.x ?: 0f
        return false
    }
}
