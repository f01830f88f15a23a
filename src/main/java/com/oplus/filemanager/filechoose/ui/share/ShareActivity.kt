/*
 * Receives the user's actions while a shared file is being saved and forwards nearly all of them
 * to a lazily created ShareFileSaveHandler, which owns the save logic and its state. In onCreate,
 * the presenter's state is restored and its theme applied before super.onCreate runs. The fragment
 * is opened only after the window's first global layout, and only once the privacy policy has been
 * agreed. A selection with viewId 75 sets a flag that is saved with the instance state and makes a
 * recreated activity finish at once. selectDialogShown becomes true when a snackbar parent is
 * supplied, gates isSnackBarAllowed, and is cleared in onDestroy.
 */
package com.oplus.filemanager.filechoose.ui.share

import app.fold.FoldConfig
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.base.BaseFileBean
import app.loader.ActivityResultHandler
import app.resources.LayoutIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.Callback
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.SnackBarUtils
import com.oplus.selectdir.SelectPathDialogFragment

class ShareActivity : BaseVMActivity(), ActivityResultHandler, BaseVMActivity.ActivityCallback, SnackBarUtils.SnackBarHost, Callback {
    /**
     * Created on first access, so the presenter calls in onCreate create it before super.onCreate
     * runs.
     */
    private val presenter by lazy {
        ShareFileSaveHandler(this)
    }

    /**
     * Written to the saved state; when true, the recreated instance finishes in onCreate.
     */
    private var needFinishIfReCreate = false

    /**
     * Starts false, is set only by getSnackBarParent, and is reset in onDestroy.
     */
    private var selectDialogShown = false

    override fun isSnackBarAllowed(): Boolean {
        return selectDialogShown
    }

    override val layoutId: Int get() =
        LayoutIds.share_activity

    /**
     * Returns 2 when the presenter asks for the dark theme, otherwise null.
     */
    fun getColorThemeMode(): Int? =
        if (presenter.useDarkTheme()) 2 else null

    fun isPolicyNeeded(): Boolean =
        !PrivacyPolicyController.hasAgreed()

    /**
     * Finds the select dialog by its tag and, if its root view is a ViewGroup, adds a full-size
     * overlay to it and returns that root. selectDialogShown is set even when no dialog is found
     * and null is returned, and each call adds one more overlay.
     */
    override fun getSnackBarParent(): ViewGroup? {
        val dialog: SelectPathDialogFragment? =
            supportFragmentManager.findFragmentByTag("SELECT_DIALOG_FRAGMENT_TAG") as? SelectPathDialogFragment
        val dialogView = dialog?.getView()
        var view: View = View(this)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Making the overlay clickable and focusable lets it take touches aimed at the dialog
        // content beneath it.
        view.isClickable = true
        view.isFocusable = true

        val parent = dialogView as? ViewGroup
        parent?.addView(view)

        selectDialogShown = true
        return parent
    }

    fun onConfirm() {
        presenter.showSaveFileDialogIfNeed()
    }

    fun onItemAction(viewId: Int) {
        presenter.startAction(viewId, downloadPath = DOWNLOAD_PATH)
    }

    fun showEditLabelDialog(fileList: ArrayList<BaseFileBean?>) {
        FileLogger.d(TAG, "showEditLabelFragmentDialog")
    }

    /**
     * Only the first path is passed on; a null or empty list passes null.
     */
    override fun onSelect(viewId: Int, fileList: List<String>?) {
        presenter.onSelect(viewId, fileList?.getOrNull(0))
        if (viewId == 75) {
            needFinishIfReCreate = true
        }
    }

    fun onUpdatedLabel() {
        FileLogger.d(TAG, "onUpdatedLabel")
    }

    override fun isPanelShowing(): Boolean =
        presenter.isSelectPathValid()

    override fun onComplete() {
        presenter.applyTheme()
    }

    override fun refreshCurrentPage(category: String?, sourcePath: String?) {
        FileLogger.d(TAG, "refreshCurrentPage")
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        presenter.showSelectPath()
    }

    override fun onPermissionSuccess(islater: Boolean?) {
        super.onPermissionSuccess(islater)
        presenter.showSaveFileDialogIfNeed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On a first launch the bundle is null, so the check fails. finish() does not return, so
        // restoring state and theming still run afterwards.
        if (savedInstanceState?.getBoolean(NEED_FINISH_IF_RE_CREATE) == true) {
            finish()
        }
        presenter.restoreState(savedInstanceState)
        presenter.applyTheme()
        // The translucent window is requested only on API 30 and above, before super.onCreate.
        if (AndroidVersionChecks.isAtLeastApi30()) {
            setTranslucent(true)
        }
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        FileLogger.d(TAG, "initData")
    }

    override fun initViews() {
        registerWindowLayoutWait()
    }

    override fun startObserve() {
        FileLogger.d(TAG, "startObserve")
    }

    // Opens the fragment once the window has finished its first layout pass.
    private fun registerWindowLayoutWait() {
        // Without policy agreement no listener is registered, so the fragment is never opened from
        // here.
        if (PrivacyPolicyController.hasAgreed()) {
            window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first makes it fire once; global layout callbacks
                    // otherwise repeat on every layout pass.
                    window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    presenter.openFragmentByAction()
                }
            })
        }
    }

    fun onFileNameEntered(saveFileName: String?) {
        presenter.showFileNameDialog(saveFileName)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        FileLogger.d(TAG, "onKeyDown keyCode = $keyCode")
        return super.onKeyDown(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(NEED_FINISH_IF_RE_CREATE, needFinishIfReCreate)
        super.onSaveInstanceState(outState)
        // The presenter writes its state after the base class has saved its own.
        presenter.saveState(outState)
    }

    override fun onDestroy() {
        FileLogger.d(TAG, "onDestroy")
        presenter.onDestroy()
        selectDialogShown = false
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ShareActivity"
        private const val NEED_FINISH_IF_RE_CREATE = "needFinishIfReCreate"

        /**
         * Resolved on first access and shared by every instance for the life of the process.
         */
        private val DOWNLOAD_PATH: String by lazy {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        }
    }
}
