/*
 * Hosts a bottom-sheet dialog for picking a target folder, showing either a storage picker panel
 * or a folder browsing panel. showPanel reads the volume path list, adding DFMManager.mountPath
 * for action codes 10, 12 and 13. With more than one path, and an action that allows it, it shows
 * SelectMoreStoragePanelFragment; otherwise it resolves a default path and calls showFragment,
 * which builds the panel arguments, installs the panel and schedules a UI refresh. Both panels
 * report back through SelectDirListener, and onPathSelected decides whether to return to the
 * storage picker or cancel. actionCode must be set before the panel arguments are built, and it is
 * saved across recreation.
 */
package com.oplus.selectdir

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.velvatra.common.utils.ColorUtils
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.dfm.DFMManager
import com.oplus.selectdir.morestorage.SelectMoreStoragePanelFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import panel.R as PanelR
import theme.ColorRes
import ui.edge.EdgeDialogFragment
import app.animation.VolumeEnvironment

class SelectPathDialogFragment : EdgeDialogFragment(), SelectDirListener {

    companion object {
        private const val TAG = "SelectPathDialogFragment"

        /**
         * Resolved once on first use and shared by every instance; it serves as the fallback
         * default path for action codes 75 and 74.
         */
        private val downloadDir: String by lazy {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        }
    }

    var panelFragment: SelectDirPathPanelFragment? = null

    var moreStorageFragment: SelectMoreStoragePanelFragment? = null

    /**
     * Chooses the panel type, the title and whether several storages are offered; showPanel sets
     * it and onCreate restores it from the saved state.
     */
    var actionCode: Int = 0

    var selectedCount = 0

    /**
     * Null when the host activity is not a BaseVMActivity, in which case addBackStackTransaction
     * returns null.
     */
    var baseActivity: BaseVMActivity? = null

    var attachedContext: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
        baseActivity = getActivity() as? BaseVMActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the volume list is read, so the DFM mount point is counted for the same
        // action codes as before recreation.
        savedInstanceState?.let {
            actionCode = it.getInt("KEY_ACTION_CODE")
        }
        val pathList = VolumeEnvironment.getVolumePathList(false)
        if (actionCode == 10 ||
            actionCode == 12 ||
            actionCode == 13
        ) {
            DFMManager.mountPath?.let {
                pathList?.add(it)
            }
        }
        // This counts storage volumes, plus the DFM mount point for actions 10, 12 and 13.
        // onPathSelected uses it to choose between going back and closing.
        selectedCount = pathList?.size ?: 0
    }


    /**
     * 更新 dialog 的高度和背景
     */
    fun updateDialogLayout() {
        val dialog = getDialog()
        // Only a showing dialog is updated; calls made before show or after dismiss do nothing.
        if (dialog?.isShowing == true) {
            panelFragment?.updateHeightAndRequestLayout()
            view?.let { v ->
                // 更新背景 drawable 的 tint
                val tintColor =
                    ColorUtils.getAttrColor(v.context, ColorRes.couiColorBackgroundElevated)
                val containerId = PanelR.id.first_panel_container
                // The panel background drawable is tinted with the theme's elevated background
                // color and set on the first panel container; if either the drawable or the
                // container is missing, the background stays as it was.
                val panelDrawable = v.context.getDrawable(PanelR.drawable.coui_panel_bg_without_shadow)
                if (panelDrawable != null) {
                    panelDrawable.setTint(tintColor)
                    v.findViewById<View>(containerId)?.background = panelDrawable
                }
            }
            // 按当前配置更新 Dialog
            val configContext = context ?: MyApplication.getAppContext()
            (dialog as? COUIBottomSheetDialog)?.s3(configContext.resources.configuration)
        }
    }

    /**
     * 安排一个任务，用于在面板添加后刷新面板的 UI 配置。
     */
    fun scheduleRefreshConfig() {
        // Runs on the main thread after the current call returns; if the panel is not added yet it
        // waits 100 ms once, then refreshes whether or not the panel has been added by then.
        lifecycleScope.launch(Dispatchers.Main) {
            panelFragment?.let {
                if (!it.isAdded) {
                    delay(100)
                }
            }
            refreshPanelConfig()
        }
    }

    /**
     * 刷新页面
     */
    fun refreshPanelConfig() {
        //此时页面已经稳定，可以更新页面UI
        panelFragment?.onUIConfigChanged(E1())
    }

    override fun onCancel(dialog: DialogInterface) {
        FileLogger.d(TAG, "onCancel")
        super.onCancel(dialog)
        // Only when the host is the share activity is that activity also finished, 300 ms after
        // the cancel; it runs on the activity's own scope, so the delay is not tied to this
        // dialog's lifecycle.
        getActivity()?.let { activity ->
            if (activity.componentName.className == "com.oplus.filemanager.filechoose.ui.share.ShareActivity"){
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    delay(300)
                    activity.finish()
                }
            }

        }
    }

    /**
     * Back dismisses rather than cancels, so onCancel is not called and the share activity is not
     * finished by a back press.
     */
    override fun onBackPressed() {
        getDialog()?.let {
            it.dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        FileLogger.d(TAG, "onDismiss")
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate; without it a recreated dialog would count roots as if the action
        // code were 0.
        outState.putInt("KEY_ACTION_CODE", actionCode)
    }

    /**
     * 显示路径选择 Panel
     *
     * @param manager FragmentManager
     * @param tag Dialog 的 tag
     * @param actionCode 操作类型
     * @param defaultPath 默认路径
     * @param bundle 额外参数
     * @param hasStoragePermission 是否有存储权限
     */
    fun showPanel(
        manager: FragmentManager,
        tag: String,
        actionCode: Int,
        defaultPath: String?,
        bundle: Bundle?,
        hasStoragePermission: Boolean
    ) {
        // The list is built before the dialog is shown, and onCreate later recounts it using the
        // action code assigned below.
        val pathList = VolumeEnvironment.getVolumePathList(false)
        if (actionCode == 10 ||
            actionCode == 12 ||
            actionCode == 13
        ) {
            DFMManager.mountPath?.let {
                pathList.add(it)
            }
        }
        FileLogger.d(TAG, "showPanelFragment pathList ${pathList?.size} actionCode $actionCode")
        this.actionCode = actionCode
        // When the list is null or empty, no panel is shown and only actionCode has changed.
        if (pathList != null) {
            // Example: two volumes with action 12 show the storage picker, while the same two
            // volumes with action 77 go straight to the folder panel with the first volume as the
            // default.
            if (pathList.size > 1 && isMoreStorageSupported(actionCode)) { // 多存储目录
                // The storage panel is reused across calls, and its arguments are replaced each
                // time.
                if (moreStorageFragment == null) {
                    moreStorageFragment = SelectMoreStoragePanelFragment()
                }
                moreStorageFragment?.let {
                    val moreStorageBundle = Bundle()
                    putMoreStorageArguments(moreStorageBundle, pathList, bundle)
                    it.setArguments(moreStorageBundle)
                    it.setSelectPathDialogInterface(this)
                    setMainPanelFragment(it)
                    show(manager, tag)
                }
            } else if (pathList.size > 0) {
                var finalDefaultPath = defaultPath
                // 如果没有默认路径，操作类型 75 使用下载目录，否则使用第一个路径作为默认路径
                if (TextUtils.isEmpty(finalDefaultPath)) {
                    if (this.actionCode == 75) {
                        finalDefaultPath = downloadDir
                    } else {
                        finalDefaultPath = pathList[0]
                    }
                } else {
                    // A default path containing /mnt/dfs/ is replaced by the download directory
                    // only for action 74; other actions keep it.
                    if (finalDefaultPath != null && finalDefaultPath.contains("/mnt/dfs/") &&
                        this.actionCode == 74
                    ) {
                        finalDefaultPath = downloadDir
                    }
                }
                showFragment(
                    manager,
                    tag,
                    finalDefaultPath,
                    bundle,
                    hasStoragePermission
                )
            }
        }
    }

    /**
     * 将多存储目录列表放入 Bundle 中.
     * @param bundle 要存放参数的 Bundle
     * @param pathList 存储路径列表
     * @param extraBundle 额外参数
     */
    fun putMoreStorageArguments(
        bundle: Bundle,
        pathList: ArrayList<String>,
        extraBundle: Bundle?
    ) {
        bundle.apply {
            putStringArrayList("P_PATH_LIST", pathList)
            // The storage picker always receives the permission flag as true, whereas
            // buildPanelArguments passes on the caller's flag.
            putBoolean("has_storage_permission", true)
            // Five keys are copied here; fileTypeFillNameList is not passed on to the storage
            // picker.
            extraBundle?.let {
                putString("file_name", it.getString("file_name"))
                putStringArrayList("file_ext", it.getStringArrayList("file_ext"))
                putBoolean("is_override", it.getBoolean("is_override"))
                putString("title", it.getString("title"))
                putString("btn_confirm", it.getString("btn_confirm"))
            }
        }
    }

    /**
     * 显示 SelectDirPathPanelFragment
     *
     * @param manager FragmentManager
     * @param tag Dialog 的 tag
     * @param defaultPath 默认路径
     * @param bundle 额外参数
     * @param hasStoragePermission 是否有存储权限
     */
    override fun showFragment(
        manager: FragmentManager,
        tag: String,
        defaultPath: String?,
        bundle: Bundle?,
        hasStoragePermission: Boolean
    ) {
        FileLogger.d(TAG, "showPanelFragment $defaultPath, code = $actionCode tag:$tag path:$defaultPath")
        // The panel type is fixed when the panel is first created, so a later call with another
        // action code reuses the existing panel; action 74 gets the rename panel only if it was
        // the action in effect at creation.
        if (panelFragment == null) {
            panelFragment = if (actionCode == 74) {
                SelectDirPathRenamePanelFragment()
            } else {
                SelectDirPathPanelFragment()
            }
        }

        // 设置面板拖拽时的回调，关闭对话框
        panelFragment?.setPanelDragListener {
            onPathSelected("SELECT_DIALOG_FRAGMENT_CLOSE_TAG")
            false
        }

        // 如果当前路径不为空，且 defaultPath 不为空，则更新当前路径
        if (panelFragment?.isNotEmpty(panelFragment?.getSelectDirCurrentPath()) == true && defaultPath != null) {
            panelFragment?.setSelectDirCurrentPath(defaultPath)
        }
        // Built after showPanel has set actionCode, so the title and KEY_ACTION_CODE match the
        // current action.
        val panelFragmentBundle = buildPanelArguments(defaultPath, hasStoragePermission, bundle)
        panelFragment?.let {
            // 设置 dialog 实例
            it.setSelectPathDialogInterface(this)
            it.arguments = panelFragmentBundle
        }
        // The first call shows the dialog with this panel as its main panel; once the dialog is
        // added, the panel goes to K1 instead. Exceptions from either path are logged and
        // swallowed, and the refresh is still scheduled.
        runCatching {
            if (!isAdded) {
                setMainPanelFragment(panelFragment)
                show(manager, tag)
            } else {
                K1(panelFragment)
            }
        }.onFailure {
            FileLogger.e(TAG, "showPanelFragment error", it)
        }
        scheduleRefreshConfig()
    }

    /**
     * 检查当前 actionCode 是否支持多存储目录.
     * @param actionCode 操作类型
     * @return true，如果支持多存储目录
     */
    fun isMoreStorageSupported(actionCode: Int): Boolean {
        FileLogger.d(TAG, "isSupportMoreStorages action:$actionCode")
        //默认情况下都支持多存储目录，操作类型 77 除外
        return actionCode != 77
    }

    /**
     * Commits a transaction holding only a back-stack entry on the host activity's fragment
     * manager and returns the commit id.
     */
    fun addBackStackTransaction(): Int? {
        return baseActivity?.supportFragmentManager?.beginTransaction()?.run {
            addToBackStack(null)
            commit()
        }
    }

    override fun onPathSelected(fragmentTag: String) {
        FileLogger.d(TAG, "performCancel fragmentTag $fragmentTag ${moreStorageFragment != null}")
        // The folder panel's tag goes back only when there are at least two roots and isReady
        // reports a storage panel; isReady may create that panel while checking.
        if (fragmentTag == "SELECT_DIALOG_FRAGMENT_TAG") {
            //有多个磁盘时返回磁盘选择页面，否则关闭对话框
            if (selectedCount > 1 && isReady()) {
                B1()
            } else {
                val dialog = getDialog()
                if (dialog == null) {
                    return
                }
                dialog.cancel()
            }
        } else if (fragmentTag == "MORE_DIALOG_FRAGMENT_TAG") {
            // A close from the storage picker cancels the dialog whenever one exists.
            val dialog = getDialog()
            if (dialog == null) {
                return
            }
            dialog.cancel()
        } else {
            // Any other tag, including the drag-close tag, cancels the dialog if there is one,
            // which also triggers onCancel.
            dialog?.cancel()
        }

    }

    /**
     * Returns false for action 77. Otherwise it creates the storage panel when the volume list,
     * including the DFM mount point for actions 10, 12 and 13, has more than one entry, and
     * returns true once a storage panel exists, whether it was made here or in showPanel.
     */
    override fun isReady(): Boolean {
        if (!isMoreStorageSupported(actionCode)) {
            return false
        }
        val pathList: ArrayList<String> = VolumeEnvironment.getVolumePathList(false)
        if (actionCode == 12
            || actionCode == 13
            || actionCode == 10
        ) {
            DFMManager.mountPath?.let { //如果开启了dfm，那磁盘列表里就要放dfm挂载点
                pathList.add(it)
            }
        }
        if (pathList.size > 1 && moreStorageFragment == null) {
            // This extra bundle is empty, so the copied keys arrive in the storage panel as null,
            // or as false for is_override.
            val moreFragmentParams = Bundle()
            val fragment = SelectMoreStoragePanelFragment()
            moreStorageFragment = fragment
            val bundle = Bundle()
            putMoreStorageArguments(bundle, pathList, moreFragmentParams)
            fragment.setArguments(bundle)
            fragment.setSelectPathDialogInterface(this)
            addBackStackTransaction()
        }
        return moreStorageFragment != null
    }

    /**
     * Depends on actionCode already being set: actions 77, 14 and 75 get their own titles, and
     * every other code gets select_target_folder, stored both as text and as a resource id.
     * Example: action 75 with a null extra yields CurrentDir, the save-file title and its id,
     * KEY_ACTION_CODE 75 and the permission flag only.
     */
    fun buildPanelArguments(
        defaultPath: String?,
        hasStoragePermission: Boolean,
        extra: Bundle?
    ): Bundle {
        return Bundle().apply {
            putString("CurrentDir", defaultPath)
            when (actionCode) {
                77 -> {
                    putString(
                        "P_TITLE",
                        ResourceUtils2.getStringRes(FileManagerStringIds.select_target_path)
                    )
                    putInt(
                        "P_TITLE_ID",
                        FileManagerStringIds.select_target_path
                    )
                }

                14 -> {
                    putString(
                        "P_TITLE",
                        ResourceUtils2.getStringRes(FileManagerStringIds.choose_path)
                    )
                    putInt(
                        "P_TITLE_ID",
                        FileManagerStringIds.choose_path
                    )
                }

                75 -> {
                    putString(
                        "P_TITLE",
                        MyApplication.getContext().getString(FileManagerStringIds.doc_viewer_save_file_dialog_title)
                    )
                    putInt(
                        "P_TITLE_ID",
                        FileManagerStringIds.doc_viewer_save_file_dialog_title
                    )
                }

                else -> {
                    putString(
                        "P_TITLE",
                        MyApplication.getContext().getString(FileManagerStringIds.select_target_folder)
                    )
                    putInt(
                        "P_TITLE_ID",
                        FileManagerStringIds.select_target_folder
                    )
                }
            }
            putInt("KEY_ACTION_CODE", actionCode)
            putBoolean(
                "has_storage_permission",
                hasStoragePermission
            )
            // Keys missing from extra are copied as null, or as false for is_override.
            extra?.let {
                putString(
                    "file_name",
                    it.getString("file_name")
                )
                putStringArrayList(
                    "file_ext",
                    it.getStringArrayList("file_ext")
                )
                putStringArrayList(
                    "fileTypeFillNameList",
                    it.getStringArrayList("fileTypeFillNameList")
                )

                putBoolean(
                    "is_override",
                    it.getBoolean("is_override")
                )

                putString(
                    "title",
                    it.getString("title")
                )

                putString(
                    "btn_confirm",
                    it.getString("btn_confirm")
                )

            }
        }
    }
}
