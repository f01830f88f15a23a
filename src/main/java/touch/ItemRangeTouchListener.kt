/*
 * Decides whether a click on an item landed before its title's leading edge. It uses positions
 * captured once at construction and the X that onTouch writes to TouchHelper.touchX before the
 * click fires.
 */
package touch

import android.view.MotionEvent
import android.view.View

class ItemRangeTouchListener(
    private var titleArray: IntArray,
    private var itemViewArray: IntArray,
    private var childWidth: Int?,
    private val callback: (clickAction: Int) -> Unit
) : View.OnClickListener, View.OnTouchListener {

    /** 判断触摸点X是否落在标题起始边之前（行首一侧）的区域 */
    fun isWithinRange(): Boolean {
        // A title at 180 and an item at 20 give an LTR limit of 160; RTL adds childWidth (0 when
        // null) to reach the title's trailing edge.
        return if (com.velvatra.common.utils.FeatureUtils.isRtl()) {
            TouchHelper.touchX > titleArray[0] + (childWidth ?: 0) - itemViewArray[0]
        } else {
            TouchHelper.touchX < titleArray[0] - itemViewArray[0]
        }
    }

    override fun onClick(v: View?) {
        if (isWithinRange()) {
            callback(1)
        } else {
            callback(0)
        }
    }

    /** 返回 false 让事件继续下传，不拦截 onClick 触发 */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        TouchHelper.touchX = event?.x ?: 0f
        return false
    }
}
