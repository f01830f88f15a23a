/*
 * Handles storage permission by leaving the request to the hosting activity, then chains into the
 * installed-apps permission on FileTypeProvider pages through a PermissionInstalledAppsControllerR
 * that it builds on first use. Permission results are forwarded to that helper.
 * setWaitingPermissionGrant turns the end of a wait into a success or permanent-rejection report,
 * and skips success when the helper has already reported.
 */
package com.velvatra.common.compat.compat30

import android.app.Activity
import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.PermissionController
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PermissionUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.loader.FileTypeProvider

class PermissionControllerR(lifecycle: Lifecycle, listener: PermissionController.PermissionResultListener) :
    PermissionController(lifecycle, listener) {

	/**
	 * Created on the first onGuideResult from a FileTypeProvider activity and reused afterwards.
	 * It is given this controller, so its waiting state flows back into setWaitingPermissionGrant.
	 */
	private var mInstalledAppsController: PermissionInstalledAppsControllerR? =
       null

	override fun internalCheckPermission(activity: Activity) {
		val shouldShowStorage = !PermissionUtils.hasStoragePermissionNow()
		if (shouldShowStorage) {
			FileLogger.debugWithTag(TAG, "internalCheckPermission shouldShowStorage")
			// Without storage access nothing is requested here. Only an activity that implements
			// ActivityCallback is told; any other activity gets no callback at all.
			val com = activity as? BaseVMActivity.ActivityCallback
			com?.onStoragePermissionRequired()
		} else {
			FileLogger.debugWithTag(TAG, "internalCheckPermission hasStoragePermission")
			resultListener?.onPermissionSuccess()
		}
	}

	override fun onPermissionsResultReturn(
		activity: Activity,
		requestCode: Int,
		permissions: Array<out String>?,
		grantResults: IntArray?
	) {
		// Permission results that arrive before the helper exists are dropped.
		mInstalledAppsController?.onPermissionsResultReturn2(activity,requestCode,permissions,grantResults)
	}

	override fun onGuideResult(activity: Activity, skipGuide: Boolean) {
		if (activity is FileTypeProvider) {
			if (mInstalledAppsController == null) {
				mInstalledAppsController =
                    PermissionInstalledAppsControllerR(lifecycle, this, resultListener)
			}
			// skipGuide is passed on as the helper's isMainShow flag.
			mInstalledAppsController?.checkGetInstalledAppsPermission(activity as Activity, skipGuide)
		} else {
			resultListener?.onPermissionSuccess()
		}
	}

	/**
	 * 显示引导用户授予文件管理权限的弹窗
	 *
	 * @param activity 当前页面
	 */
	override fun showSettingGuildDialog(activity: Activity) {
		if (ActivityUtils.isActivityDestroyed(activity)) {
			FileLogger.debugWithTag(
                TAG, "showSettingGuildDialog: activity invalid, not show mStatementDialog"
			)
			return
		}

		// The dialog is built once and reused, and a call while it is showing returns early.
		// sSkipPromptFlag stays true from show until either button is pressed.
		if (mStatementDialog == null) {
			FileLogger.debugWithTag(TAG, "createGuildDialogAfterR()")
			mStatementDialog =
				AlertDialogBuilder(activity).setTitle(FileManagerStringIds.manage_files_permission_title).setMessage(
					FileManagerStringIds.manage_files_permission_desc_normal
				).setPositiveButton(
					FileManagerStringIds.set_button_text
				) { _: DialogInterface?, _: Int ->
					sSkipPromptFlag = false
					// 是否已经有了权限
					if (PermissionUtils.hasStoragePermissionNow()) {
						// The permission is already granted, so the guide result goes straight to
						// the installed-apps step with skipGuide true.
						onGuideResult(activity, true)
					} else {
						setWaitingPermissionGrant(PermissionUtils.requestStoragePermission(activity))
					}
				}.setNegativeButton(
					FileManagerStringIds.dialog_cancel
				) { _: DialogInterface?, _: Int ->
					sSkipPromptFlag = false
					if (resultListener != null) {
						resultListener!!.onPermissionRejected(true)
					}
				}.setCancelable(false).create()
			mStatementDialog!!.setCanceledOnTouchOutside(false)
		} else if (mStatementDialog?.isShowing == true) {
			return
		}

		mStatementDialog?.show()
		sSkipPromptFlag = true
	}

	override fun setWaitingPermissionGrant(waiting: Boolean) {
		super.setWaitingPermissionGrant(waiting)
		if (!waiting) {
			if (PermissionUtils.hasStoragePermissionNow()) {
				// If the helper has already delivered a result, it has reported success itself, so
				// this check avoids a second success call.
				var hasHandle =
                    mInstalledAppsController != null && mInstalledAppsController!!.isResultReturned
				if (!hasHandle) {
					resultListener?.onPermissionSuccess()
				}
			} else {
				// Any wait that ends without storage access is reported as a permanent rejection.
				resultListener?.onPermissionRejected(true)
			}
		}
	}

	companion object {
		private const val TAG = "PermissionControllerR"
	}
}
