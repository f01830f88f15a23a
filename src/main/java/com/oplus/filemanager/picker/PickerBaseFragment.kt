/*
 * Base for picker screens. It opts out of PC connect and chooses slide animations when hosted in
 * PickerActivity with slide support. It skips the first enter animation of the category screen and
 * sends storage permission checks to the host PickerActivity. It also keeps a last-action
 * timestamp for callers to read and write.
 */
package com.oplus.filemanager.picker

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentActivity
import app.base.BaseVMFragment
import app.base.BaseViewModel
import app.compat2.FeatureCompat
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import com.velvatra.common.R
import com.oplus.filemanager.picker.category.PickerCategoryFragment
import com.oplus.filemanager.picker.recent.PickerRecentFragment

abstract class PickerBaseFragment : BaseVMFragment<BaseViewModel?>(), BackPressHandler,
    BackPressHandler2 {

    private var lastActionTime = 0L
    /**
     * animationEnabled and animationSkipped are only touched in onPause, where a disabled state is
     * recorded as skipped and then re-enabled.
     */
    private var animationEnabled = true
    private var animationSkipped = false
    /**
     * Per instance, and cleared only by PickerCategoryFragment, so its first enter animation is
     * skipped exactly once.
     */
    private var firstAnimationPending = true

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

    override fun onFragmentShown() {
    }

    /**
     * Without a host activity, or without slide support or a PickerActivity host, the default
     * fragment animation is used.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val activity: FragmentActivity? = getActivity()
        if (activity == null) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }

        if (FeatureCompat.isSlideAnimationSupported() && activity is PickerActivity) {
            return createSlideAnimation(activity, enter)
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * 创建滑动动画
     * @param context 上下文
     * @param enter 是进入动画还是退出动画
     * @return Animation对象
     */
    private fun createSlideAnimation(context: Context, enter: Boolean): Animation? {
        // Category enters from the left and other screens from the right; recent exits to the left
        // and others to the right.
        val resId: Int = if (enter) {
            if (this is PickerCategoryFragment) {
                R.anim.fragment_slide_left_enter
            } else {
                R.anim.fragment_slide_right_enter
            }
        } else {
            if (this is PickerRecentFragment) {
                R.anim.fragment_slide_left_exit
            } else {
                R.anim.fragment_slide_right_exit
            }
        }

        // 如果是第一次进入动画，则返回null以跳过动画
        if (firstAnimationPending && this is PickerCategoryFragment) {
            firstAnimationPending = false // 标记动画已处理
            return null
        }

        return AnimationUtils.loadAnimation(context, resId)
    }

    override fun onPause() {
        super.onPause()
        if (!animationEnabled) {
            animationSkipped = true
        }
        animationEnabled = true
    }

    /**
     * 获取上次操作时间
     * @return 时间戳
     */
    fun getLastActionTime(): Long {
        return lastActionTime
    }

    /**
     * 设置上次操作时间
     * @param time 时间戳
     */
    fun setLastActionTime(time: Long) {
        lastActionTime = time
    }

    /**
     * 通过父PickerActivity检查权限，父Activity不是PickerActivity时返回false
     */
    protected open fun checkParentPermission(checkTips: Boolean = true): Boolean {
        // Returns true only when the host is PickerActivity and it grants the permission; a
        // detached fragment gets false.
        if ((getActivity() is PickerActivity) && getActivity() is PickerActivity) {
            val activity = getActivity() as PickerActivity
            if (activity.checkStoragePermission(checkTips)) {
                return true
            }
        }
        return false
    }
}
