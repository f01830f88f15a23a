/*
 * A FrameLayout that wraps one pager child and, on each press, decides whether that pager may take
 * swipe input, based on whether the press is a PC touch event. onInterceptTouchEvent finds the
 * pager lazily from child 0. It passes the pager's input flag, the PC-touch check and editMode
 * through setCurrentItemInternal, which uses intercepted to remember when it turned input off.
 * dispatchTouchEvent separately tells an outside listener, through notifyMainViewPager, to turn
 * off on press and back on at release or cancel. Exceptions from the framework's dispatch and
 * intercept are logged and reported as unhandled.
 */
package com.velvatra.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.view.viewpager.RTLViewPager

class ViewPagerWrapperForPC @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var mViewPager2: COUIViewPager2? = null
    var viewPager: RTLViewPager? = null
    /**
     * True only after setCurrentItemInternal turned input off for a PC touch; cleared by the next
     * non-PC press.
     */
    private var intercepted = false
    /**
     * Receives false on ACTION_DOWN and true on up, cancel and any action other than move.
     */
    var notifyMainViewPager: ((enable: Boolean) -> Unit)? = null

    /**
     * Read only on a press in onInterceptTouchEvent, where it decides whether input comes back
     * after a PC press.
     */
    private var editMode: Boolean = false

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    /**
     * Move events and a null event leave the listener alone, so it keeps the state the press gave
     * it.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                notifyMainViewPager?.invoke(false)
                try {
                    super.dispatchTouchEvent(event)
                } catch (e: Exception) {
                    FileLogger.e(TAG, "dispatchTouchEvent e:${e.message}")
                    // Re-enables here so a failed press does not leave the listener in its
                    // disabled state.
                    notifyMainViewPager?.invoke(true)
                    return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                notifyMainViewPager?.invoke(true)
                try {
                    super.dispatchTouchEvent(event)
                } catch (e: Exception) {
                    FileLogger.e(TAG, "dispatchTouchEvent e:${e.message}")
                    return false
                }
            }
            MotionEvent.ACTION_MOVE, null -> {
                try {
                    super.dispatchTouchEvent(event)
                } catch (e: Exception) {
                    FileLogger.e(TAG, "dispatchTouchEvent e:${e.message}")
                    return false
                }
            }
            else -> {
                notifyMainViewPager?.invoke(true)
                try {
                    super.dispatchTouchEvent(event)
                } catch (e: Exception) {
                    FileLogger.e(TAG, "dispatchTouchEvent e:${e.message}")
                    return false
                }
            }
        }
    }

    /**
     * 计算按下时应设置的输入状态：
     *  PC 触摸事件且当前可滑动时，记录 intercepted 并禁用输入；
     *  非 PC 触摸事件且之前记录过 intercepted 时，清除记录，非编辑模式下恢复输入。
     * @param isPCTouch 是否为 PC 触摸事件
     * @param inputEnabled 当前是否可以滚动
     * @param editMode 是否处于编辑模式
     * @return 应该设置的输入状态
     */
    fun setCurrentItemInternal(isPCTouch: Boolean, inputEnabled: Boolean, editMode: Boolean): Boolean {
        // Example: a PC press with input on returns false and sets intercepted. The next non-PC
        // press then returns false in edit mode and true otherwise. A PC press with input already
        // off returns false and leaves intercepted unset.
        if (isPCTouch) {
            if (inputEnabled) {
                intercepted = true
                return false
            }
        } else if (intercepted) {
            intercepted = false
            return !editMode
        }
        return inputEnabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Runs again on every event while child 0 is neither pager type. If there is no child,
        // getChildAt(0) gives null and neither branch matches.
        if (mViewPager2 == null && viewPager == null) {
            getChildAt(0).apply {
                if (this is COUIViewPager2) {
                    mViewPager2 = this
                } else if (this is RTLViewPager) {
                    viewPager = this
                }
            }
        }

        // Only the press changes input, so the whole gesture keeps the state set at its start.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            mViewPager2?.apply {
                setUserInputEnabled(
                    setCurrentItemInternal(PCConnectAction.isPCTouchEvent(ev), isUserInputEnabled, editMode)
                )
            }

            viewPager?.apply {
                setUserInputEnabled(
                    setCurrentItemInternal(PCConnectAction.isPCTouchEvent(ev), isUserInputEnabled, editMode)
                )
            }
        }

        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            FileLogger.e(TAG, "onInterceptTouchEvent e:${e.message}")
            false
        }
    }

    companion object {
        private const val TAG = "ViewPagerWrapperForPC"
    }
}
