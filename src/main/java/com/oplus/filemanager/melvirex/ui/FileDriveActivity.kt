/*
 * Hosts one FileDriveFragment and passes work on to it: intent extras, window insets, bottom
 * padding, menus, back presses, navigation item taps and select-path results. initView finds the
 * fragment by tag or creates it. initData and onResume copy "file_drive_type" and "is_authorizing"
 * into its arguments, then set the intent's flag back to false so that authorization is passed
 * along once. onNewIntent swaps in the new intent so the next onResume reads its extras. Bottom
 * navigation goes through NavigationController and the path picker through SelectPathController,
 * both tied to the activity lifecycle.
 */
package com.oplus.filemanager.melvirex.ui

import app.fold.FoldConfig
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.NavBarStyler
import com.velvatra.common.utils.IntentUtils
import com.oplus.filemanager.melvirex.CloudDriveIds
import com.oplus.filemanager.melvirex.CloudDriveLayouts
import com.oplus.selectdir.SelectPathController
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.navigation.NavigationController2

class FileDriveActivity : BaseVMActivity(), NavigationController2, NavigationBarView.OnItemSelectedListener,
    ActivityResultHandler, DragSelectionListener {
    private var fileDriveFragment: FileDriveFragment? = null

    private val selectPathController: SelectPathController by lazy { SelectPathController(lifecycle) }

    /**
     * The provider object itself serves as the lazy initializer, so one NavBarStyler is built on
     * first use.
     */
    private val fileHelper: NavBarStyler by lazy(FileHelperProvider)

    private val navigationController by lazy {
        NavigationController(lifecycle, NavigationType.FILE_DRIVE, CloudDriveIds.navigation_tool)
    }

    private var actionResultListener: ActionResultListener? = null

    override val layoutId: Int get() = CloudDriveLayouts.file_drive_activity

    override fun initData() {
        // Defaults to type 0 when the extra is absent.
        var fileType = intent.getIntExtra("file_drive_type", 0)
        var isAuth =
            IntentUtils.getBooleanExtra(intent, "is_authorizing", false)
        FileLogger.debugWithTag(
            "FileDriveActivity",
            "initData -> isAuth = $isAuth"
        )
        // Reuses the fragment's existing arguments when it has some. If the fragment is still
        // null, the values go into a bundle that is never attached.
        var arguments = fileDriveFragment?.arguments ?: Bundle()
        arguments.putInt("file_drive_type", fileType)
        arguments.putBoolean("is_authorizing", isAuth)
        fileDriveFragment?.setArguments(arguments)
        // Resets the flag so later reads, such as in onResume, see false unless a new intent sets
        // it again.
        intent.putExtra("is_authorizing", false)
        FileLogger.debugWithTag(
            "FileDriveActivity",
            "initData -> action = ${intent.action} type:${fileType}"
        )

    }

    override fun initView() {
        val fileType = intent.getIntExtra("file_drive_type", 0)
        FileLogger.debugWithTag("FileDriveActivity", "initView -> type = $fileType")
        this.registerVmChangedReceiver(null)
        // After recreation, the fragment restored under this tag is reused instead of building a
        // second one.
        fileDriveFragment =
            supportFragmentManager.findFragmentByTag(
                "fileDriveFragment"
            ) as? FileDriveFragment
                ?: FileDriveFragment.createInstance(fileType)
        // Replacing under the same tag keeps the findFragmentByTag lookup above working on the
        // next pass.
        supportFragmentManager.beginTransaction().replace(
            CloudDriveIds.fragment_container_view, fileDriveFragment!!,
            "fileDriveFragment"
        ).commit()
        setupInsets()
    }

    private fun setupInsets() {
        val androidVersion = Build.VERSION.SDK_INT
        // The insets listener is installed only up to API 34; newer versions return here.
        if (androidVersion > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        val contentView = findViewById<View>(android.R.id.content)
        fileHelper.setupInsetsListener(contentView, window) { _, insets, isShowNavigationBar ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val systemBarInsetsBottom = systemBarsInsets.bottom
            FileLogger.debugWithTag(
                "FileDriveActivity",
                "onApplyInsets showNavigationBar: $isShowNavigationBar, systemBarInsetsBottom = $systemBarInsetsBottom"
            )
            // The fragment's bottom padding equals the system bars' bottom inset; for example, a
            // 48px bar inset gives 48px of padding.
            fileDriveFragment?.setBottomPadding(systemBarInsetsBottom)
        }
    }

    override fun onResume() {
        super.onResume()
        // A fresh bundle replaces the arguments outright, so any keys that are not put below are
        // not carried over.
        val bundle = Bundle()
        val fileType = IntentUtils.getIntExtra(intent, "file_drive_type", 0)
        val isAuth =
            IntentUtils.getBooleanExtra(intent, "is_authorizing", false)
        FileLogger.debugWithTag(
            "FileDriveActivity",
            "onResume -> itemType = $fileType ; isAuthorizing = $isAuth"
        )
        bundle.putBoolean("is_authorizing", isAuth)
        bundle.putInt("file_drive_type", fileType)
        intent.putExtra("is_authorizing", false)
        fileDriveFragment?.setArguments(bundle)
    }

    override fun refresh() {
        // Hides navigation; reset shows it again and reapplies the padding.
        navigationController.detachNavigation(this)
    }

    override fun dismiss() {
    }

    override fun startObserve() {
        FileLogger.debugWithTag("FileDriveActivity", "startObserve")
    }

    override fun showSelectPathDialog(sourcePathType: Int) {
        // Uses the shared Downloads path from the companion as the target.
        selectPathController.showSelectPathFragment(
            supportFragmentManager, sourcePathType, downloadPath
        )
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        // Only stored; nothing in this class reads it.
        actionResultListener = actionActivityResultListener
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
        fileDriveFragment?.refreshCurrentFragment()
    }

    override fun setNavigateItemAble(isEnable: Boolean, isSecondaryEnable: Boolean, isOpen: Boolean) {
        FileLogger.debugWithTag(
            "FileDriveActivity",
            "setNavigateItemAble -> isEnable = $isEnable"
        )
        navigationController.setNavigateItemAble(isEnable, isSecondaryEnable)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        // The dialog height is adjusted before the fragment gets the new configuration.
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
        fileDriveFragment?.onUIConfigChanged(configList)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
        // Releases the path-select controller along with the activity.
        selectPathController.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When the fragment exists, it fills the menu and true lets the menu show; otherwise the
        // default handling applies.
        fileDriveFragment?.let {
            val menuInflater = menuInflater
            it.onCreateOptionsMenu(menu, menuInflater)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent would keep returning the launch intent and onResume would read
        // stale extras.
        this.intent = intent
    }

    override fun onBackPressed() {
        if (fileDriveFragment is BackPressHandler) {
            // A fragment that handles back presses can consume one by returning true; otherwise
            // default back handling runs.
            if ((fileDriveFragment as BackPressHandler).pressBack()) {
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * The panel counts as showing while the select-path dialog is open.
     */
    override fun isPanelShowing(): Boolean = selectPathController.isDialogShowing()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        fileDriveFragment?.let {
            // The fragment's result is returned even when it is false, so super is not consulted
            // once a fragment exists.
            return it.onOptionsItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }

    fun setNavigateItemsAble(
        b1: Boolean,
        b2: Boolean,
        b3: Boolean,
        b4: Boolean,
        b5: Boolean,
        deleteEnableForCustomized: Boolean
    ) {
        FileLogger.debugWithTag(
            "FileDriveActivity",
            "setNavigateItemAble -> isEnable = $b1,selectMulti:$b3 fileEmpty:$b5"
        )
        // All six flags are passed through unchanged and in the same order.
        navigationController.setNavigateItemAble(
            b1,
            b2,
            b3,
            b4,
            b5,
            deleteEnableForCustomized
        )
    }

    override fun navigateTo(navigationType: NavigationType, behavior: Boolean) {
    }

    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun runAfterNavigation(runnable: Runnable) {
    }

    fun onTitleChanged(title: String) {
    }

    override fun showSelectPathDialog(sourcePathType: Int, targetPath: String?) {
        // Unlike the single-argument variant, the caller picks the target path, which may be null.
        selectPathController.showSelectPathFragment(
            supportFragmentManager, sourcePathType, targetPath
        )
    }

    override fun onSelect(msgWhat: Int, selectedPaths: List<String>?) {
        selectPathController.onDestroy()
        // The controller is torn down first; the fragment gets only the first path, or null when
        // the list is null or empty.
        fileDriveFragment?.onSelect(msgWhat, selectedPaths?.getOrNull(0))
    }

    fun onNavigationShown() {
    }

    override fun onPaddingUpdated() {
        // navPaddingBottom from the base activity goes to both the fragment and the navigation
        // bar, so the two stay aligned.
        fileDriveFragment?.setBottomPadding(navPaddingBottom)
        navigationController.adjustBottomPadding(navPaddingBottom)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Reports the item as unhandled when there is no fragment.
        return fileDriveFragment?.onNavigationItemSelected(item) ?: false
    }

    fun onNoStoragePermission() {
        FileLogger.debugWithTag("FileDriveActivity", "handleNoStoragePermission")
    }

    fun onFilesSelected(selectedFiles: java.util.ArrayList<*>) {
    }

    companion object {
        /**
         * Shared by all instances: the Downloads path is resolved once, on the first read of
         * downloadPath.
         */
        private val downloadPathProvider = lazy(DownloadPathProvider)
        val downloadPath: String get() = downloadPathProvider.value
    }

}
