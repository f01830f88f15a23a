/*
 * Shows one-time tooltips anchored to views, using a single tooltip instance that every tip
 * shares. Each show method posts its work to the main looper after a delay. It shows a tip only if
 * the shared tooltip is idle and the anchor is shown, and then it writes a preference flag. The
 * phone-storage tip leads on to the favorite-to-label popup. That happens once the storage flag is
 * set, or on KtConstants.isOnePlus() when its tooltip is dismissed.
 */
package com.oplus.filemanager.main.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.StringRes
import com.garberex.appcompat.tooltips.COUIToolTips
import com.velvatra.common.constants.KtConstants
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.view.CommonToolTips
import com.oplus.filemanager.main.ui.MainActivity

class TipUtil(private val mContext: Context) {
    /**
     * The handler is bound to the main looper, so posted tip work runs on the UI thread whichever
     * thread calls.
     */
    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * One tooltip serves every show method. The isShowing check in each posted block keeps one tip
     * from replacing another that is already on screen.
     */
    private var toolTips: COUIToolTips? = CommonToolTips(mContext)

    companion object {
        private const val TAG = "TipUtil"
    }

    fun showAppManagerTip(
        anchorView: View,
        @StringRes tipRes: Int,
        direction: Int = 4,
        isOutsideTouchable: Boolean = true
    ) {
        Logger.i(TAG, "showAppManagerTip")
        // Comparing against true means a null or false value both let the tip show.
        if (true == PreferencesUtils.getBoolean(key = "app_market_manager_tips")) {
            Logger.i(TAG, "showAppManagerTip -> had showed.")
            return
        }
        Logger.i(TAG, "showAppManagerTip -> show")
        // The flag is written only if the tip really appears. A call that is skipped because the
        // tooltip was busy or the anchor was hidden can therefore try again.
        mHandler.postDelayed({
            toolTips?.apply {
                this.setDismissOnTouchOutside(isOutsideTouchable)
                Logger.d(TAG, "showAppManagerTip -> isShowing = $isShowing ; ${isTipShowing()}")
                if (!isShowing && anchorView.isShown) {
                    this.setContent(mContext.resources.getString(tipRes))
                    this.showWithDirection(anchorView, direction, true)
                    PreferencesUtils.put(key = "app_market_manager_tips", value = true)
                }
            }
        }, 200)
    }

    /**
     * show favorite to label pop window if it has not been shown yet
     */
    fun showFavoriteToLabelTip() {
        if (!KtConstants.isOnePlus()) {
            return
        }
        if (true == PreferencesUtils.getBoolean(key = "favorite_to_label_tips")) {
            Logger.i(TAG, "favorite to_label tips has showed")
        } else {
            // Nothing happens if the context is not a MainActivity.
            Logger.i(TAG, "favorite to_label tips has NOT showed")
            (mContext as? MainActivity)?.showFavoriteToLabelPopWindow()
        }
    }

    /**
     * show favorite to label tips
     */
    fun showFavoriteToLabelTips(
        view: View?,
        @StringRes resId: Int,
        direction: Int = 128,
        isOutsideTouchable: Boolean = true,
        priority: Int = 0
    ) {
        Logger.i(TAG, "showFavoriteToLabelTips")
        mHandler.postDelayed({
            toolTips?.apply {
                this.setDismissOnTouchOutside(isOutsideTouchable)
                // No flag is checked before showing. The flag this writes only stops
                // showFavoriteToLabelTip.
                if (!isShowing && view != null && view.isShown) {
                    this.setContent(mContext.resources.getString(resId))
                    // When priority is 0, the four-argument overload is used. Any other value
                    // passes an offset of 0 together with the priority.
                    if (priority == 0) {
                        this.showWithDirection(view, direction, true)
                    } else {
                        this.showWithDirection(view, direction, true, 0, priority)
                    }
                    PreferencesUtils.put(key = "favorite_to_label_tips", value = true)
                }
            }
        }, 200)
    }

    /**
     * check phone storage tip
     */
    fun checkPhoneStorageTip(
        view: View?,
        @StringRes resId: Int,
        direction: Int = 128,
    ) {
        val isGuide = PreferencesUtils.getBoolean(key = "phone_storage_tip")
        // After the storage tip has been seen, later calls go on to the favorite-to-label check
        // instead.
        if (isGuide) {
            Logger.i(TAG, "phone storage tip has showed")
            showFavoriteToLabelTip()
        } else {
            Logger.i(TAG, "phone storage tip has not showed")
            showPhoneStorageTips(view, resId, direction)
        }
    }

    /**
     * show phone storage tips
     */
    fun showPhoneStorageTips(
        view: View?,
        @StringRes resId: Int,
        direction: Int
    ) {
        Logger.i(TAG, "showPhoneStorageTips")
        // The anchor is made visible first because the posted block needs isShown. It is hidden
        // again only if the tip actually showed.
        view?.visibility = View.VISIBLE
        mHandler.postDelayed({
            toolTips?.apply {
                this.setDismissOnTouchOutside(true)
                if (!isShowing && view != null && view.isShown) {
                    this.setContent(mContext.resources.getString(resId))
                    this.showWithDirection(
                        view,
                        direction, true,
                        com.velvatra.common.utils.DensityUtil.dpToPx(mContext, 3),
                        0
                    )
                    PreferencesUtils.put(key = "phone_storage_tip", value = true)
                    view.visibility = View.GONE
                }
                // On OnePlus, the next dismissal of the shared tooltip opens the favorite-to-label
                // popup if it has not been shown yet. The
                // listener is registered whether or not the tip was shown above.
                if (KtConstants.isOnePlus()) {
                    // The listener clears itself, so it fires once. Until then, dismissing any tip
                    // that reuses the shared tooltip triggers it.
                    this.setOnDismissListener {
                        this.setOnDismissListener(null)
                        showFavoriteToLabelTip()
                    }
                }
            }
        }, 200)
    }

    /**
     * show private safe tips
     */
    fun showPrivateSafeTips(
        view: View?,
        @StringRes resId: Int,
        direction: Int = 4,
        isOutsideTouchable: Boolean = true
    ) {
        // This posts after 500 ms. It writes show_private_safe_tips but never reads it.
        mHandler.postDelayed({
            toolTips?.apply {
                this.setDismissOnTouchOutside(isOutsideTouchable)
                if (!isShowing && view != null && view.isShown) {
                    this.setContent(mContext.resources.getString(resId))
                    this.showWithDirection(view, direction, true)
                    PreferencesUtils.put(key = "show_private_safe_tips", value = true)
                }
            }
        }, 500)
    }

    fun dismissTip() {
        // Because the tooltip is shared, this hides whichever tip is up.
        toolTips?.dismiss()
    }

    private fun isTipShowing(): Boolean {
        return toolTips?.isShowing ?: false
    }
}
