/*
 * Requests storage permission, and once the user has denied it for good, shows a dialog that leads
 * to the system settings instead. internalCheckPermission uses alwaysRejected to choose between
 * reporting success, making a fresh request and showing that dialog. onPermissionsResultReturn
 * sets alwaysRejected from the system result. When a wait for a grant ends,
 * setWaitingPermissionGrant checks the permission again and reports success if it is now held.
 */
package com.velvatra.common.compat.compat29

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.lifecycle.Lifecycle
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.controller.PermissionController
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PermissionUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder

class PermissionControllerQ(lifecycle: Lifecycle, listener: PermissionController.PermissionResultListener) :
    PermissionController(lifecycle, listener) {

	// 用户总是拒绝过
	private var alwaysRejected: Boolean? = null

	override fun internalCheckPermission(activity: Activity) {
		FileLogger.debugWithTag(TAG, "internalCheckPermission")
		if (PermissionUtils.hasStoragePermissionNow()) {
			// 拥有权限，直接通知返回结果
			alwaysRejected = false
			resultListener?.onPermissionSuccess()
		}  else {
			if (ActivityUtils.isActivityDestroyed(activity)) {
				FileLogger.debugWithTag(TAG, "checkShowSettingGuildDialog: activity invalid")
				return
			}

			if (alwaysRejected == true ) {
				// The dialog is rebuilt and shown only when the inherited view is null and no
				// earlier dialog is still showing, so repeated checks do not stack dialogs.
				if (view == null && (mStatementDialog == null || !mStatementDialog!!.isShowing)) {
					mStatementDialog = createSettingGuildDialog(activity, SettingGuildListener(activity, this))
					if (mStatementDialog != null) {
						mStatementDialog!!.show()
					}
				}
			} else {
				// The request's return value becomes the waiting state, so a false return runs the
				// check in setWaitingPermissionGrant right away.
				setWaitingPermissionGrant(PermissionUtils.requestStoragePermission(activity))
			}
		}
	}

	override fun onPermissionsResultReturn(
		activity: Activity,
		requestCode: Int,
		permissions: Array<out String>?,
		grantResults: IntArray?
	) {
		FileLogger.debugWithTag(TAG, "onPermissionsResultReturn(): start")
		// Only request code 9090 is handled. Null or empty arrays are ignored and leave
		// alwaysRejected unchanged.
		if (requestCode != 9090) {
			return
		}
		if (permissions.isNullOrEmpty() || grantResults == null || grantResults.isEmpty()) {
			FileLogger.debugWithTag(TAG, "Failed requestPermissionsResult: grantResults is null or empty")
			return
		}
		var rejected = false
		var alwaysRejectedLocal = false
		for (i in grantResults.indices) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				rejected = true
				// The first denied entry decides the outcome, and a denial with no rationale to
				// show counts as permanent. Example: results [GRANTED, DENIED] with rationale
				// false give rejected=true and alwaysRejected=true, so the next check opens the
				// settings dialog.
				alwaysRejectedLocal = !activity.shouldShowRequestPermissionRationale(permissions[i])
				break
			}
		}
		FileLogger.debugWithTag(TAG, "onPermissionsResultReturn(): reject=$rejected, alwaysReject=$alwaysRejectedLocal")

		alwaysRejected = alwaysRejectedLocal
		if (rejected) {
			resultListener?.onPermissionRejected(alwaysRejectedLocal)
		} else {
			resultListener?.onPermissionSuccess()
		}
	}

	override fun onGuideResult(activity: Activity, skipGuide: Boolean) {
		FileLogger.debugWithTag(TAG, "checkGetInstalledAppsPermission")
	}

	override fun setWaitingPermissionGrant(waiting: Boolean) {
		super.setWaitingPermissionGrant(waiting)
		if (!waiting && PermissionUtils.hasStoragePermissionNow()) {
			alwaysRejected = false
			resultListener?.onPermissionSuccess()
		}
	}

	override fun showSettingGuildDialog(activity: Activity) {
		FileLogger.debugWithTag(TAG, "showSettingGuildDialog")
	}

	/**
	 * 创建引导用户去设置页授予存储权限的弹窗
	 */
	private fun createSettingGuildDialog(
		activity: Activity, listener: PermissionController.PermissionGuideListener
	): Dialog {
		FileLogger.debugWithTag(TAG, "createSettingGuildDialog()")

		val dialog = AlertDialogBuilder(activity).setTitle(FileManagerStringIds.open_storage_permission)
			.setMessage(FileManagerStringIds.storage_permission_descrption).setPositiveButton(
				FileManagerStringIds.goto_permission_setting
			) { _: DialogInterface?, _: Int -> listener.onPermissionGuideResult(true) }
			.setNegativeButton(
				FileManagerStringIds.dialog_cancel, null
			).setCancelable(false).create()

		// The dialog is not cancelable and does not close on an outside touch, so only its buttons
		// dismiss it.
		dialog.setCanceledOnTouchOutside(false)

		return dialog
	}

	private class SettingGuildListener(private val activity: Activity, private val permissionController: PermissionControllerQ) :
		PermissionController.PermissionGuideListener {
		override fun onPermissionGuideResult(confirmGoSetting: Boolean, instantExit: Boolean) {
			if (confirmGoSetting) {
				// Only the confirm button reaches this point. The waiting state returned by
				// opening settings lets setWaitingPermissionGrant check again once waiting ends.
				val waiting = PermissionUtils.openPermissionSetting(activity)
				permissionController.setWaitingPermissionGrant(waiting)
			}
		}
	}

	companion object {
		private const val TAG = "PermissionControllerQ"
	}
}
