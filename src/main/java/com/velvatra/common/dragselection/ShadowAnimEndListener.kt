/*
 * Ends finishDrop's return animation by restoring alpha and foreground on every view in
 * dataLiveData, setting the helper's badge state to -1 when any view is listed, notifying the
 * recycler with false and removing the overlay.
 */
package com.velvatra.common.dragselection

import android.app.Activity
import com.velvatra.common.view.SelectDragItemViewParent

class ShadowAnimEndListener(
    private val activity: Activity, private val helper: FragmentPageDropHelper
) : SelectDragItemViewParent.OnDragEndListener {
    override fun onDragEnd() {
        DefaultDropListener.dataLiveData?.value?.forEach {
            it.alpha = 1f
            it.foreground = null
            helper.updateBadgeState(-1)
        }
        DefaultDropListener.notifyRecyclerDataChange(false, activity)
        helper.removeAnimationParentLayout(activity)
    }
}
