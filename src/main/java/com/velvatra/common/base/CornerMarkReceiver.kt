/*
 * Redraws the badge on the current drag shadow of the activity's window when a drag-badge
 * broadcast arrives, using the drag info and badge status kept in DragUtils. It acts only on OS 16
 * and later, during a drag whose positions hold at least two values, and when the broadcast status
 * is not -1.
 */
package com.velvatra.common.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.utils.AndroidVersion
import com.oplus.view.OplusView

/**
 * 用于更新拖拽时的角标
 *
 * @param activity Activity
 * @property activity BaseVMActivity
 */
class CornerMarkReceiver(private val activity: BaseVMActivity) : BroadcastReceiver()  {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        if (action == "com.oplus.view.DRAGBADGE") {
            if (!AndroidVersion.isAtLeastOs16()) {
                return
            }
            // A missing extra gives -2, which is still drawn. With one dropped item the text is
            // blank and status 0 becomes -1: count 1 with status 0 draws an empty badge with -1,
            // while count 3 with status 0 draws "3" with 0.
            var badgeStatus = intent.getIntExtra("badge_status", -2)
            val dragInfo = DragUtils.dragInfo ?: return
            if (badgeStatus == -1) return
            val tempLocation = dragInfo.getPositions()
            if (tempLocation == null || tempLocation.size <= 1) {
                return
            }
            val dropCount = dragInfo.getDropCount()
            var badgeText = "$dropCount"
            if (dropCount == 1) {
                badgeStatus = if (badgeStatus == 0) -1 else badgeStatus
                badgeText = ""
            }
            val animatorInfo = Bundle()
            animatorInfo.putBoolean("badge_skip_anima", false)
            if (badgeStatus != DragUtils.badgeStatus) {
                DragUtils.badgeStatus = badgeStatus
            }
            // The first two positions are read as Numbers and passed as the float x and y.
            OplusView(activity.window.decorView).updateDragShadowBadge(dragInfo, (tempLocation[0] as Number).toFloat(),
                (tempLocation[1] as Number).toFloat(), badgeText, badgeStatus, animatorInfo)
        }
    }
}
