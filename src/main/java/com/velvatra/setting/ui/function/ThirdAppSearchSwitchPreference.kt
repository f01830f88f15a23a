/*
 * Switch preference that can play a one-shot, two-step delayed effect on its card item when bound
 * while visible and unchecked. The caller sets shouldStartAnimation; the next bind that meets
 * these conditions clears it and posts a runnable that calls d() on the item layout after 400 ms.
 * That runnable then posts another that calls f() 500 ms later. Pending runnables are removed when
 * the preference is detached.
 */
package com.velvatra.setting.ui.function

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import androidx.preference.R
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.preference.COUISwitchPreference
import com.velvatra.common.utils.FileLogger

class ThirdAppSearchSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceStyle,
    defStyleRes: Int = 0
) : COUISwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Set by the caller to request one effect; cleared before posting so rebinds don't replay it.
     */
    var shouldStartAnimation = false

    private var itemLayout: COUICardListSelectedItemLayout? = null

    private var appearRunnable: Runnable? = null

    private var disappearRunnable: Runnable? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        // If the item view is not a COUICardListSelectedItemLayout, this is null and no effect
        // runs.
        itemLayout = itemView as? COUICardListSelectedItemLayout
        FileLogger.errorWithTag(TAG, "onBindVH item:${holder.itemView}")
        startAnimationIfNeeded()
    }

    override fun onDetached() {
        super.onDetached()
        // Removing pending runnables keeps them from running on the item view after detach.
        itemLayout?.removeCallbacks(appearRunnable)
        itemLayout?.removeCallbacks(disappearRunnable)
        appearRunnable = null
        disappearRunnable = null
    }

    private fun startAnimationIfNeeded() {
        if (isVisible && !isChecked) {
            FileLogger.warnWithTag(TAG, "startAnim anim: $shouldStartAnimation rootView:$itemLayout")
            if (!shouldStartAnimation) return
            shouldStartAnimation = false
            // The request flag is already cleared here, so a missing layout discards the request.
            val view = itemLayout ?: return
            startAppearAnimation(view){
                startDisappearAnimation(view)
            }
        } else {
            FileLogger.warnWithTag(
                TAG,
                "startAnim preference is gone or is Checked:${isChecked}"
            )
        }
    }

    private fun startAppearAnimation(view: COUICardListSelectedItemLayout, animEndCallback: () -> Unit) {
        FileLogger.debugWithTag(TAG, "startAppearAnimation start ....")
        // The runnable is kept so onDetached can cancel it.
        view.postDelayed(Runnable {
            FileLogger.debugWithTag(TAG, "startAppearAnimation running ....")
            view.d()
            animEndCallback()
        }.also { appearRunnable = it }, 400L)
    }

    private fun startDisappearAnimation(view: COUICardListSelectedItemLayout) {
        FileLogger.debugWithTag(TAG, "startDisAppearAnimation start...")
        // Posted only from the appear callback, so it runs about 900 ms after the bind.
        view.postDelayed(Runnable {
            FileLogger.debugWithTag(TAG, "startDisAppearAnimation running ....")
            view.f()
        }.also { disappearRunnable = it }, 500L)
    }

    companion object {
        private const val TAG = "ThirdAppSearchSwitchPref"
    }
}
