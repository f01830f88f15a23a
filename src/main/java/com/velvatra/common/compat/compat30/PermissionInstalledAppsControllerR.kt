/*
 * Requests the installed-apps permission and watches the owning lifecycle so it can close its hint
 * dialog. checkGetInstalledAppsPermission reports success at once when the permission is held.
 * Otherwise a stored rejection count decides between a system request and a hint dialog whose OK
 * button opens a settings page. onPermissionsResultReturn2 takes the system result, raises that
 * count on a denial and sets isResultReturned, which PermissionControllerR reads. Preference flags
 * limit how often the main page asks, and the settings-navigation check is cached in the companion
 * for the whole process.
 */
package com.velvatra.common.compat.compat30

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PermissionController
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferenceUtils
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.loader.FileTypeProvider
import java.util.ArrayList

/**
 * The constructor values are nullable vars so onDestroy can drop them. The init block registers
 * the observer, so resume and destroy events arrive only through the lifecycle passed in.
 */
class PermissionInstalledAppsControllerR internal constructor(
       private var lifecycle: Lifecycle?,
       private var controller: PermissionController?,
       private var callback: PermissionController.PermissionResultListener?
) : LifecycleObserver {
	/**
	 * Set by showInstalledHint to the latest hint dialog. onResume and onDestroy dismiss only this
	 * one.
	 */
	private var hintDialog: AlertDialog? = null
	private var mIsResultReturned = false
	/**
	 * True from the moment showHintDialog shows a dialog until that dialog is dismissed. While it
	 * is true, checkGetInstalledAppsPermission returns at once, so repeated checks cannot stack
	 * dialogs.
	 */
	private var dialogShowing = false

	init {
		lifecycle?.addObserver(this)
	}

	/**
	 * 获取应用安装列表的权限申请实现
	 *
	 * @param activity 当前页面
	 * @param isMainShow 是否是在首页获取权限
	 */
	fun checkGetInstalledAppsPermission(activity: Activity, isMainShow: Boolean) {
		if (ActivityUtils.isActivityDestroyed(activity)) {
			FileLogger.debugWithTag(TAG, "activity invalid, not checked GetInstalledApps Permission")
			return
		}

		if (dialogShowing) {
			return
		}

		FileLogger.debugWithTag(TAG, "checkGetInstalledAppsPermission isMainShow $isMainShow")
		val permissionUtils = PermissionUtils
		// When the permission is granted, both the APK and browser hint flags are written and
		// success is reported with true.
		if (permissionUtils.canGetInstalledApps()) {
			// 已经允许
			setHintShown()
			// true代表应用权限已经允许
			callback?.onPermissionSuccess(true)
		} else {
			// A true return means the count reached the limit and the hint path was taken, even
			// when the main page's once-only flag stopped the dialog from showing.
			val handleAlwaysRejected = handleAlwaysRejected(activity, isMainShow)
			if (!handleAlwaysRejected) {
				// The main page requests at most once while this preference persists.
				// showInstalledHint checks the same flag and showHintDialog sets it, so after
				// either one runs the main page neither requests nor shows a hint again.
				if (isMainShow) {
					if (!PreferenceUtils.getBoolean(
							"filemanager_preferences",
							"main_activity_show_only_once",
                            false
						)) {
						// The request's boolean becomes the owning controller's waiting state, so
						// when it ends that controller runs its own success or rejection handling.
						val waiting = permissionUtils.requestInstalledAppsPermission(activity)
						controller?.setWaitingPermissionGrant(waiting)
						PreferenceUtils.putValue(
							"filemanager_preferences",
							"main_activity_show_only_once",
                            true
						)
					}
				} else {
					val waiting = permissionUtils.requestInstalledAppsPermission(activity)
					controller?.setWaitingPermissionGrant(waiting)
				}
			}
		}
	}

	/**
	 * 判断当前系统是否能通过 navigateToAppPermissions 的方案进入指定应用中的某一授权项
	 * 判断标准: metaData = navigateToAppPermissions=true
	 *
	 * @param activity 当前页面
	 * @return true 可以; false 不可以
	 */
	private fun canNavigateToAppPermissions(activity: Activity): Boolean {
		FileLogger.errorWithTag(TAG, "hasInitCanNavigateToAppPermissions $hasInitCanNavigate")
		// The result is read once per process. hasInitCanNavigate is set even when the package
		// lookup fails, which leaves the flag false for all later calls and instances.
		if (hasInitCanNavigate) {
			return navigateToAppPermissionsEnabled
		}
		var mSecurityPermissionManagerInfo: ApplicationInfo? = null
		try {
			mSecurityPermissionManagerInfo = activity.packageManager.getApplicationInfo(
				"com.oplus.securitypermission", PackageManager.GET_META_DATA
			)
		} catch (e: PackageManager.NameNotFoundException) {
			FileLogger.errorWithTag(TAG, "securitypermission not found")
		}
		if (mSecurityPermissionManagerInfo != null) {
			navigateToAppPermissionsEnabled =
                mSecurityPermissionManagerInfo.metaData.getBoolean("navigateToAppPermissions", false)
		}
		hasInitCanNavigate = true
		FileLogger.errorWithTag(TAG, "canNavigateToAppPermissions $navigateToAppPermissionsEnabled")
		return navigateToAppPermissionsEnabled
	}

	/**
	 * 判断是否已经处理了权限回调
	 *
	 * @return true已经处理; false没有处理
	 */
	val isResultReturned: Boolean
		get() = mIsResultReturned

	/**
	 * 申请获取应用安装列表权限时, 如果用户拒绝次数已达上限, 则弹窗提示用户授权
	 *
	 * @param activity 当前页面
	 */
	private fun handleAlwaysRejected(activity: Activity, isMainShow: Boolean): Boolean {
		// Worked example: with a stored count of 1, one more denial in onPermissionsResultReturn2
		// raises it to 2, so the next check shows the hint instead of requesting. Counts of 0 and
		// 1 return false and let the caller make the request.
		val times = PreferenceUtils.getInt(key = "reject_time_installed_permission")
		return if (times >= 2) {
			showInstalledHint(activity, isMainShow)
			true
		} else {
			false
		}
	}

	/**
	 * 跳转到应用详情页
	 *
	 * @param activity 当前页面
	 */
	private fun jumpToAppDetailSetting(activity: Activity) {
		FileLogger.debugWithTag(TAG, "jumpToAppDetailSetting")
		// This is the fallback route: the standard app-details screen for this package, pinned to
		// the settings package.
		val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		val packageName = activity.packageName
		val uri = Uri.parse("package:$packageName")
		intent.data = uri
		intent.setPackage("com.android.settings")
		CollectPrivacyUtils.collectInstalledAppList("com.android.settings")
		activity.startActivity(intent)
	}

	/**
	 * 跳转对应的设置页面
	 *
	 * @param activity 当前页面
	 */
	private fun jumpToPermissionSetting(activity: Activity) {
		FileLogger.debugWithTag(TAG, "jumpToPermissionSetting")
		// When the device reports support, an intent that carries this package and the single
		// permission name is tried first. Any exception from startActivity falls back to the
		// app-details screen.
		if (canNavigateToAppPermissions(activity)) {
			FileLogger.debugWithTag(TAG, "NavigateToAppPermissions")
			// 有新接口直接跳转到对应的设置子页面
			val intent = Intent("oplus.intent.action.PERMISSION_APP_DETAIL")
			val packageName = MyApplication.getAppContext().packageName
			val bundle = Bundle()
			val permissionList = ArrayList<String>()
			permissionList.add("com.android.permission.GET_INSTALLED_APPS")
			bundle.putStringArrayList("permissionList", permissionList)
			bundle.putString("packageName", packageName)
			intent.putExtras(bundle)
			try {
				activity.startActivity(intent)
			} catch (e: Exception) {
				FileLogger.errorWithTag(TAG, "Exception " + e.message)
				jumpToAppDetailSetting(activity)
			}
		} else {
			// 使用原方案,跳到应用详情页
			jumpToAppDetailSetting(activity)
		}
	}

	/**
	 * 申请获取应用安装列表权限返回的结果处理
	 *
	 * @param activity 当前页面
	 * @param requestCode 看此回调是否需要的结果
	 * @param permissions 请求权限的列表
	 * @param grantResults 授权返回的结果列表
	 */
	fun onPermissionsResultReturn2(
		activity: Activity,
		requestCode: Int,
		permissions: Array<out String>?,
		grantResults: IntArray?
	) {
		FileLogger.debugWithTag(TAG, "onPermissionsResultReturn(): start")
		// Only request code 9092 is handled. Null or empty arrays return without touching the
		// counter or isResultReturned.
		if (requestCode != 9092) {
			return
		}
		if (permissions.isNullOrEmpty() || grantResults == null || grantResults.isEmpty()) {
			FileLogger.debugWithTag(TAG, "Failed requestPermissionsResult: grantResults is null or empty")
			return
		}
		// 初始化是否有拒绝
		var rejected = false
		// 用户拒绝后检查
		for (i in grantResults.indices) {
			// The first denied entry adds one to the stored count and stops the scan, so one
			// callback adds at most one, however many permissions were denied.
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				var alwaysRejectedTimes = PreferenceUtils.getInt(key = "reject_time_installed_permission")
				FileLogger.debugWithTag(TAG, "alwaysRejectedTimes =$alwaysRejectedTimes ")
				alwaysRejectedTimes += 1
				PreferenceUtils.setValue(
					key = "reject_time_installed_permission",
                    value = alwaysRejectedTimes
				)
				rejected = true
				break
			}
		}

		// 用户授权后检查
		if (!rejected) {
			setHintShown()
		}

		FileLogger.debugWithTag(TAG, "onPermissionsResultReturn(): reject=$rejected")
		// Success is reported even after a denial, which shows up only in the counter.
		// isResultReturned stays true for the rest of this instance's life, and that stops
		// PermissionControllerR from reporting success again.
		mIsResultReturned = true
		callback?.onPermissionSuccess()
	}

	/**
	 * 写入APK和浏览器的应用安装列表提示标记
	 */
	private fun setHintShown(needPreHint: Boolean = false) {
		PreferenceUtils.setValue(key = "apk_have_show_installed_hint",
                value = needPreHint)
		PreferenceUtils.setValue(key = "browser_have_show_installed_hint",
                value = needPreHint)
	}

	/**
	 * 点击取消按钮时的回调, 关闭提示框
	 *
	 * @param dialog 弹窗
	 */
	private class DialogCancelClickListener : DialogInterface.OnClickListener {
		override fun onClick(dialog: DialogInterface, which: Int) {
			dialog.dismiss()
		}

	}

	/**
	 * 点击确定按钮时的回调, 跳转到对应的设置界面
	 *
	 * @param dialog 弹窗
	 */
	private inner class DialogOkClickListener internal constructor(var activity: Activity) :
        DialogInterface.OnClickListener {
		/**
		 * Failures to open settings are logged and swallowed, so the click handler never throws.
		 */
		override fun onClick(dialog: DialogInterface, which: Int) {
			try {
				jumpToPermissionSetting(activity)
			} catch (ignored: Exception) {
				FileLogger.debugWithTag(TAG, "start setting failed")
			}
		}
	}

	/**
	 * 显示对应的引导弹窗
	 *
	 * @param activity 当前页面
	 * @param preferenceFlag 弹窗对应的flag
	 * @param setHasShownFlag 是否记录该弹窗已显示
	 *
	 * @return 弹窗的引用
	 */
	private fun showHintDialog(
		activity: Activity, preferenceFlag: String, setHasShownFlag: Boolean = true
	): AlertDialog {
		val message = FileManagerStringIds.get_installed_permission_des_new
		val builder = AlertDialogBuilder(activity)
		builder.setTitle(FileManagerStringIds.get_installed_permission_title)
		builder.setMessage(message)
		builder.setCancelable(false)
		builder.setNegativeButton(FileManagerStringIds.dialog_cancel, DialogCancelClickListener())
		builder.setPositiveButton(FileManagerStringIds.set_button_text, DialogOkClickListener(activity))
		val reCheckDialog = builder.create()
		reCheckDialog.show()
		// The dismiss listener is set right after show and clears dialogShowing whether the dialog
		// closes through a button, onResume or onDestroy.
		reCheckDialog.setOnDismissListener { dialogShowing = false }
		dialogShowing = true
		if (setHasShownFlag) {
			PreferenceUtils.putValue("filemanager_preferences", preferenceFlag, true)
		}
		return reCheckDialog
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	fun onDestroy() {
		FileLogger.debugWithTag(TAG, "onDestroy()")
		// Only the dialog stored in hintDialog is dismissed. The main-page dialog is stored
		// there too.
		hintDialog?.dismiss()
		hintDialog = null
		lifecycle?.removeObserver(this)
		lifecycle = null
		callback = null
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	fun onResume() {
		FileLogger.debugWithTag(TAG, "onResume")
		// Coming back with the permission now granted closes the hint dialog. A permission that is
		// still denied leaves it open.
		if (hintDialog != null && PermissionUtils.canGetInstalledApps()) {
			hintDialog!!.dismiss()
		}
	}

	/**
	 * 显示应用权限的弹窗
	 *
	 * @param activity 当前页面
	 * @param isMainShow 是否是主页显示
	 */
	private fun showInstalledHint(activity: Activity, isMainShow: Boolean) {
		if (isMainShow) {
			if (!PreferenceUtils.getBoolean(
					"filemanager_preferences",
					"main_activity_show_only_once",
                    false
				)) {
				hintDialog = showHintDialog(
					activity, "main_activity_show_only_once"
				)
			}
		} else {
			// Pages are matched by category value. A non-provider activity or an unlisted value
			// falls to the else branch and uses the APK flag. Values 3 and 4 show the dialog
			// without recording their flag.
			val provider = activity as? FileTypeProvider
			when (provider?.getCategoryType() ?: 0) {
				1 -> hintDialog = showHintDialog(
					activity, "apk_have_show_installed_hint"
				)
				2 -> hintDialog = showHintDialog(activity,
                    "browser_have_show_installed_hint")
				3 -> hintDialog = showHintDialog(
					activity, "file_open_have_show_installed_hint", false
				)
				4 -> hintDialog = showHintDialog(
					activity, "super_file_preview_open_have_show_installed_hint", false
				)
				else -> hintDialog = showHintDialog(
					activity, "apk_have_show_installed_hint"
				)
			}
		}
	}

	companion object {
		private const val TAG = "PermissionInstalledAppsControllerR"

		/** 是否已经取得navigateToAppPermissions的判断结果  */
		private var hasInitCanNavigate = false

		/** 当前手机是否支持navigateToAppPermissions方式跳转设置  */
		private var navigateToAppPermissionsEnabled = false
	}
}
