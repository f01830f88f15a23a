/*
 * Shows the add-label panel for file paths passed in the intent, and finishes itself when the
 * panel is dismissed, when the paths yield no usable files, or when storage permission is
 * rejected. showPanel runs from both initView and onPermissionSuccess. On a fresh start it checks
 * privacy agreement, storage permission and hasShowPanel; after recreation it only re-attaches the
 * dismiss listener to the restored dialog. restoreFiles sets the file list and fromSaveInstance in
 * onCreate, and onSaveInstanceState writes them back.
 */
package com.oplus.labelmanager

import android.os.Bundle

import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.FileManagerStringIds

class AddLabelPanelActivity : BaseVMActivity(), BaseVMActivity.ActivityCallback {

    /**
     * Set once the dialog is shown, so a second showPanel call, such as initView followed by
     * onPermissionSuccess, does not open it twice.
     */
    private var hasShowPanel = false
    private var permissionRejected = false
    private var fromSaveInstance = false
    private var files: ArrayList<String>? = null

    private val controller: AddFileLabelController by lazy {
        AddFileLabelController(lifecycle)
    }

    /**
     * AddLabelPanelModelFactory is itself the initializer function, so the first access builds one
     * model.
     */
    private val model: AddLabelPanelModel by lazy(AddLabelPanelModelFactory)

    companion object {
        const val TAG = "AddLabelPanelActivityTag"
    }

    override val layoutId: Int get() = LayoutResources.add_label_activity


    override fun onPermissionSuccess(hasAllFilesAccess: Boolean?) {
        FileLogger.debugWithTag(TAG, "onPermissionSuccess hasShowPanel = ${!hasShowPanel}")
        showPanel()
    }

    override fun refreshCurrentPage(curScene: String?, fromScene: String?) {
        FileLogger.debugWithTag(TAG, "refreshCurrentPage")
    }

    override fun onPermissionReject(permanent: Boolean) {
        FileLogger.debugWithTag(TAG, "onPermissionReject")
        // Remembered so that onStoragePermissionRequired does not ask again while the activity
        // finishes.
        permissionRejected = true
        finish()
    }

    override fun onStoragePermissionRequired() {
        FileLogger.debugWithTag(TAG, "handleNoStoragePermission")
        if (permissionRejected.not()) {
            PermissionUtils.requestStoragePermission(this)
        }
    }

    override fun startObserve() {
        FileLogger.debugWithTag(TAG, "startObserve")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FileLogger.debugWithTag(TAG, "onCreate $this")
        // Runs before super.onCreate, so files and fromSaveInstance are already set for any
        // base-class setup that may lead to showPanel through initView.
        restoreFiles(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        FileLogger.debugWithTag(TAG, "initData")
    }

    fun getTranslucentLevel(): Int? {
        return 2
    }

    override fun initView() {
        showPanel()
    }


    override fun onDestroy() {
        FileLogger.debugWithTag(TAG, "onDestroy")
        controller.onDestroy()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Zero resources turn off the exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        FileLogger.debugWithTag(TAG, "onSaveInstanceState $this, $files")
        super.onSaveInstanceState(outState)
        // The flag makes the recreated activity take the restored branch of showPanel instead of
        // rebuilding the dialog.
        outState.putBoolean("fromSaveInstance", true)
        outState.putStringArrayList("files", files)
    }

    fun canShowPanel(): Boolean {
        FileLogger.debugWithTag(
            TAG,
            "canShowAddLabelPanel ${PrivacyPolicyController.hasAgreed()}, ${PermissionUtils.hasStoragePermission(this)}, ${!hasShowPanel}"
        )
        return PrivacyPolicyController.hasAgreed() && PermissionUtils.hasStoragePermission(this) && !hasShowPanel
    }

    private fun restoreFiles(savedInstanceState: Bundle?) {
        // Example: on first launch the bundle is null, so files come from the intent extra
        // "files". After recreation the bundle has fromSaveInstance set to true, so files come
        // from the saved list.
        var list = if (savedInstanceState != null && savedInstanceState.getBoolean("fromSaveInstance")) {
            fromSaveInstance = true
            savedInstanceState.getStringArrayList("files")
        } else {
            fromSaveInstance = false
            IntentExtrasUtil.getStringArrayListExtra(intent, "files")
        }
        files = list
    }

    private fun showPanel() {
        when {
            !fromSaveInstance -> {
                if (!canShowPanel()) {
                    FileLogger.debugWithTag(TAG, "can not show add Label panel")
                    return
                }
                // Null or empty input shows a not-found toast and finishes instead of opening an
                // empty panel.
                if(files.isNullOrEmpty()){
                    FileLogger.debugWithTag(TAG, "files is null")
                    ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                    finish()
                    return
                }
                val filesList = model.buildFileBeans(files!!)
                // buildFileBeans drops directories and missing paths, so this list can be empty
                // even when files is not.
                if (filesList.isEmpty()) {
                    FileLogger.debugWithTag(TAG, "fileBean is null")
                    ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                    finish()
                    return
                }
                FileLogger.debugWithTag(TAG, "showAddLabelPanel")
                controller.showDialog(
                    fragmentManager = supportFragmentManager,
                    fileList = filesList,
                    listener = {
                        FileLogger.debugWithTag(TAG, "onDismiss, ${!isDestroyed}")
                        if (!isDestroyed) finish()
                    }
                )
                hasShowPanel = true
            }
            else -> {
                FileLogger.debugWithTag(TAG, "showAddLabelPanel reset DismissListener")
                // A dialog restored by the fragment manager is given a listener that finishes this
                // activity instance.
                controller.setDismissListener(
                    fragmentManager = supportFragmentManager,
                    listener = {
                        FileLogger.debugWithTag(TAG, "onDismiss, ${!isDestroyed}")
                        if (!isDestroyed) finish()
                    }
                )
                // hasShowPanel reflects whether the restored dialog is actually on screen, and is
                // false if none was found.
                hasShowPanel = controller.isDialogShowing(supportFragmentManager)
                FileLogger.debugWithTag(TAG, "showAddLabelPanel hasShowPanel = $hasShowPanel")
            }
        }
    }
}
