/*
 * Abstract FrameLayout base giving pull-down headers shared state codes, a drag threshold and a
 * translation switch.
 */
package preview.header

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class PullHeaderBase(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        protected const val STATE_NORMAL: Int = 1
        protected const val STATE_READY: Int = 2
        protected const val STATE_CONFIRMED: Int = 3
        protected const val STATE_FINISHED: Int = 4
    }

    /**
     * Offset at which a subclass treats the pull as ready. It stays 0 until a subclass sets it.
     */
    var mDragDistanceThreshold: Int = 0
    var mCanTranslation: Boolean = true

    abstract fun getHeaderHeight(): Int

    fun setCanTranslation(canTranslation: Boolean) {
        mCanTranslation = canTranslation
    }
}
