/*
 * Routes drag-and-drop events to per-category drop actions. dispatchDrop maps a target category to
 * an integer code: 0, 2 or a delegate's code. handleDrop hands the drop itself to a delegate and
 * returns whether it succeeded. Both take the drag tag from the event's String localState, falling
 * back to DragUtils.dragFirstPath, and both write the target into
 * MacDragUtil.MacDragState.dragCode. Both request drag permissions when no tag exists and reject a
 * drop onto the fragment the drag started from.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.view.DragEvent

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.ToastUtils

import app.animation.CategoryHelper
import app.dragdrop.DropUtil
import app.loader.ActionListener

object DropDispatchAction {

    // Category types that never accept dropped files
    val notSupportedTypes = arrayOf(1, 4, 2, 3, 16, 32)

    /**
     * Checks run in a fixed order, and the first match wins: a null event gives 0, the same page
     * gives 0, a MacDragState block gives 2, and unsupported targets give 0 or 2. Category 13
     * gives 2, listed ids and ranges go to their delegate, and anything else gives 2. Example:
     * target 1006 reaches DropStorageAction.getCornerMarkStateCode.
     */
    fun dispatchDrop(activity: Activity, targetCategoryType: Int, dragEvent: DragEvent?): Int {
        // A null event or a localState that is not a String falls back to DragUtils.dragFirstPath.
        // A tag that is still null is what triggers the permission request below.
        val dragLocalState = (dragEvent?.localState as? String) ?: DragUtils.dragFirstPath
        FileLogger.debugWithTag(TAG, "getCornerMarkStateCode dragTag:${dragLocalState} target:${targetCategoryType}")
        // The log above still records the call, but a null event returns before dragCode is
        // touched.
        if (dragEvent == null) {
            return 0
        }
        // dragCode is written before the later early returns, so it holds this target even when
        // the result is 0.
        MacDragUtil.MacDragState.dragCode = targetCategoryType
        requestDragPermission(activity, dragLocalState, dragEvent)

        if (isSamePage(activity, targetCategoryType, dragLocalState)) {
            FileLogger.debugWithTag(TAG, "getCornerMarkStateCode same page")
            return 0
        }

        // This check must stay ahead of the branches for 901 and 1001 further down; otherwise an
        // active MacDragState drag would reach their delegates instead of getting 2.
        if (MacDragUtil.MacDragState.isDragging && (targetCategoryType == 901 || targetCategoryType == 1001
                    || targetCategoryType == 4000000)
        ) {
            return 2
        }

        if (targetCategoryType in notSupportedTypes ||
            targetCategoryType == 2052 ||
            targetCategoryType == 2053 ||
            targetCategoryType == 1017 ||
                targetCategoryType == 1016) {
            // Example: a drag whose tag maps to category 4 gets 0 when dropped on target 4 and 2
            // over target 1.
            val dragCategoryType = DropUtil.getCategoryTypeByDragTag(dragLocalState)
            if (dragCategoryType == targetCategoryType) {
                return 0
            }
            return 2
        }

        if (targetCategoryType == 13) {
            return 2
        } else if (targetCategoryType == 1003) {
            return DropRecentAction.resolveDropEffect(dragEvent, dragLocalState, targetCategoryType, activity, false)
        } else if (targetCategoryType == 1006 || targetCategoryType == 1007 || targetCategoryType == 1009) {
            return DropStorageAction.getCornerMarkStateCode(
                dragEvent,
                dragLocalState,
                targetCategoryType,
                activity,
                false
            )
        } else if (targetCategoryType == 901) {
            return DropDalneTiaAction.getDropPriority(
                dragEvent,
                dragLocalState,
                targetCategoryType,
                activity,
                false
            )
        } else if (targetCategoryType == 2054) {
            return DropDfsAction.resolveDropMode(
                dragEvent,
                dragLocalState,
                targetCategoryType,
                activity,
                false
            )
        } else if (targetCategoryType == 1013) {
            return DropPrivacySafeAction.getDropActionCode(
                dragEvent,
                dragLocalState,
                targetCategoryType,
                activity,
                false
            )
        } else if (targetCategoryType == 1001) {
            return DropRecycleBinAction.getDropActionCode(
                dragEvent,
                dragLocalState,
                targetCategoryType,
                activity,
                false
            )

        } else if (CategoryHelper.isThirdCategory(targetCategoryType) || targetCategoryType == 3000000) {
            // The range checks come after the exact-id branches, so an id matched both above and
            // by a CategoryHelper range is handled only by the earlier branch.
            return DropSourceAction.resolveDropType(
                dragEvent,
                dragLocalState,
                targetCategoryType,
                activity,
                false
            )

        } else if (CategoryHelper.isFourthCategory(targetCategoryType) || targetCategoryType == 4000000) {
            return DropShortFolderAction.getCornerMarkStateCode(
                dragEvent,
                dragLocalState,
                targetCategoryType,
                activity,
                false
            )

        } else if (CategoryHelper.isOtherCategory(targetCategoryType) || targetCategoryType == 5000000) {
            return DropLabelAction.resolveDropType(
                dragEvent,
                dragLocalState,
                targetCategoryType,
                activity,
                false
            )
        }
        // Unmatched categories get the same 2 as the explicit rejections above.
        return 2
    }

    /**
     * Follows the same early returns as dispatchDrop, but the three range checks after the else-if
     * chain are separate ifs. A target matched both in the chain and by a range therefore has
     * isDrop overwritten by the range handler. Any target matching none of them returns false.
     */
    fun handleDrop(
        activity: Activity,
        targetCategoryType: Int,
        dragEvent: DragEvent?,
        dropSideItem: Boolean
    ): Boolean {
        val dragTag =
            (dragEvent?.localState as? String) ?: DragUtils.dragFirstPath
        FileLogger.debugWithTag(
            TAG,
            "handleDropAction -> categoryType $targetCategoryType, dropSideItem $dropSideItem , dragTag: $dragTag"
        )
        var isDrop = false
        if (dragEvent == null) {
            return isDrop
        }
        MacDragUtil.MacDragState.dragCode = targetCategoryType
        // Same permission request as requestDragPermission, inlined here; failures are logged, not
        // rethrown.
        try {
            if (dragTag == null) {
                activity.requestDragAndDropPermissions(dragEvent)
            }
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG, "handleDragDrop $e")
        }
        if (isSamePage(activity, targetCategoryType, dragTag)) {
            FileLogger.debugWithTag(TAG, "getCornerMarkStateCode same page")
            return isDrop
        }
        // isDropForbidden shows its own toast, so the generic toast below is skipped for these
        // targets. It also rewrites dragCode with the same value.
        if (isDropForbidden(targetCategoryType)) {
            return isDrop
        }
        if (targetCategoryType in notSupportedTypes
            || targetCategoryType == 2052
            || targetCategoryType == 2053
            || targetCategoryType == 1017
            || targetCategoryType == 13
            || targetCategoryType == 1016
        ) {
            // Rejected targets only show a toast and leave isDrop false, though the range checks
            // below are still evaluated for them.
            ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
        } else if (targetCategoryType == 1003) {
            isDrop =
                DropRecentAction.handleDropAction(dragEvent, dragTag, targetCategoryType, activity, dropSideItem)
        } else if (targetCategoryType == 1006 || targetCategoryType == 1007 || targetCategoryType == 1009) {
            isDrop =
                DropStorageAction.handleDropAction(dragEvent, dragTag, targetCategoryType, activity, dropSideItem)
        } else if (targetCategoryType == 901) {
            isDrop =
                DropDalneTiaAction.handleDrop(dragEvent, dragTag, targetCategoryType, activity, dropSideItem)
        } else if (targetCategoryType == 2054) {
            isDrop =
                DropDfsAction.handleDropAction(dragEvent, dragTag, targetCategoryType, activity, dropSideItem)
        } else if (targetCategoryType == 1013) {
            isDrop =
                DropPrivacySafeAction.handleDrop(
                    dragEvent,
                    dragTag,
                    targetCategoryType,
                    activity,
                    dropSideItem
                )
        } else if (targetCategoryType == 1001) {
            isDrop =
                DropRecycleBinAction.handleDropAction(
                    dragEvent,
                    dragTag,
                    targetCategoryType,
                    activity,
                    dropSideItem
                )
        }

        if (CategoryHelper.isThirdCategory(targetCategoryType) || targetCategoryType == 3000000) {
            isDrop =
                DropSourceAction.handleDropAction(dragEvent, dragTag, targetCategoryType, activity, dropSideItem)
        }

        if (CategoryHelper.isFourthCategory(targetCategoryType) || targetCategoryType == 4000000) {
            isDrop =
                DropShortFolderAction.handleDropAction(dragEvent, dragTag, targetCategoryType, activity, dropSideItem)
        }

        if (CategoryHelper.isOtherCategory(targetCategoryType) || targetCategoryType == 5000000) {
            isDrop = DropLabelAction.handleDropAction(dragEvent, dragTag, targetCategoryType, activity, dropSideItem)
        }

        // Statistics are reported for every drop that passed the early returns, whether it
        // succeeded or not, with an empty tag when none was found. A reporting error is logged and
        // leaves the returned result unchanged.
        try {
            OptimizeStatisticsUtil.reportDragFilesResult(
                activity, dragEvent, dragTag?:"", targetCategoryType.toString(), dropSideItem.toString()
            )
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG, "dragFilesResult ${e.message}")
        }
        return isDrop
    }

    /**
     * Returns true, with a toast, only while MacDragState.isDragging is set and the target is 901,
     * 1001 or 4000000. It sets dragCode as a side effect, so even a bare call changes that shared
     * state.
     */
    fun isDropForbidden(categoryType: Int): Boolean {
        MacDragUtil.MacDragState.dragCode = categoryType
        if (MacDragUtil.MacDragState.isDragging && (categoryType == 901 || categoryType == 1001 || categoryType == 4000000)) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
            return true
        }
        return false
    }

    fun isSamePage(activity: Activity, targetCategoryType: Int, dragTag: String?): Boolean {
        // True only for an ActionListener activity whose current page id is null or equals
        // DragUtils.dragMimeType, and whose tag names the target's own fragment: target 1003
        // matches "drag_from_fragment_1003".
        return if (activity is ActionListener) {
            val curFragmentPageId = activity.currentPageId
            ((curFragmentPageId == null || curFragmentPageId == DragUtils.dragMimeType) && "drag_from_fragment_$targetCategoryType" == dragTag)
        } else {
            false
        }
    }

    /**
     * Asks the platform for drop permissions only when neither localState nor
     * DragUtils.dragFirstPath supplied a tag. Any exception is logged so the drag handling
     * continues.
     */
    fun requestDragPermission(activity: Activity, dragTag: String?, dragEvent: DragEvent) {
        try {
            if (dragTag == null) {
                activity.requestDragAndDropPermissions(dragEvent)
            }
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG, "handleDragDrop $e")
        }
    }

    private const val TAG: String = "DropDispatchAction"
}
