/*
 * Launches and hosts a screen that downloads files from a remote device. Callers go through
 * startDownload, which turns away empty requests, requests of more than 99 files or more than 1
 * GiB, and devices whose channel is busy. It then packs the device ID, file beans, request code,
 * continue flag and PendingIntent into an Intent. initView reads those extras back and closes on
 * missing or inconsistent data; otherwise it installs a DownloadFragment with the same values as
 * arguments. Back presses, menu items, UI config changes and save-folder picker results are then
 * relayed to that fragment, and the picker itself runs through a lazily built
 * SelectPathController.
 */
package com.oplus.filemanager.category.remotedevice.download

import app.fold.FoldConfig
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.interfaces.TransformNextFragmentListener
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToastUtils
import com.oplus.filemanager.category.remotedevice.Ids
import com.oplus.filemanager.category.remotedevice.Layouts
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import com.oplus.selectdir.SelectPathController
import app.filemanager.service.FileOperations

class DownloadActivity : BaseVMActivity(), ActivityResultHandler, TransformNextFragmentListener {

    companion object {
        /**
         * Returns true only when the list is non-empty, has at most 99 entries and its summed
         * second values stay at or below 1073741824; isOpen only picks which size toast is shown.
         * For example, 100 entries fail on count before any sizes are summed, and two entries of
         * 600000000 each total 1200000000 and fail the size check.
         */
        fun checkDownloadFileSize(
            fileList: ArrayList<Pair<String, Long>>,
            isOpen: Boolean
        ): Boolean {
            if (fileList.isEmpty()) {
                FileLogger.errorWithTag("DownloadActivity", "checkDownloadFileSize -> download path must not be empty")
                return false
            }
            val fileSize = fileList.size
            if (fileSize > 99) {
                FileLogger.errorWithTag("DownloadActivity", "checkDownloadFileSize -> file count:${fileSize} > 99")
                ToastUtils.showShortToast(FileManagerStringIds.not_support_download_too_many_file)
                return false
            }
            // Each pair's second value is taken as a size and summed as Long, so large totals do
            // not overflow an Int.
            val totalSize = fileList.sumOf { (_, size) ->
                size
            }
            if (totalSize > 1073741824L) {
                FileLogger.errorWithTag("DownloadActivity","checkDownloadFileSize -> file size：${totalSize} > 1G")
                if (isOpen) {
                    ToastUtils.showShortToast(FileManagerStringIds.not_support_open_too_large_file)
                } else {
                    ToastUtils.showShortToast(FileManagerStringIds.not_support_download_too_large_file)
                }
                return false
            }
            return true
        }

        /**
         * A continue-download request skips the lock check entirely. Otherwise the channel counts
         * as occupied only when the injected FileOperations exists and isLocked reports true for
         * the device, so a missing factory yields false.
         */
        fun isFileChannelOccupied(deviceId: String, continueDownload: Boolean): Boolean {
            if (continueDownload) {
                FileLogger.warnWithTag("DownloadActivity", "isFileChannelOccupied -> continue Download")
                return false
            }
            val isOccupied = Injector.injectFactory<FileOperations>()?.isLocked(deviceId) ?: false
            FileLogger.warnWithTag("DownloadActivity", "isFileChannelOccupied ->device $deviceId is occupied: $isOccupied")
            if (isOccupied) {
                ToastUtils.showShortToast(FileManagerStringIds.file_is_transferring_and_retry_after_completed)
            }
            return isOccupied
        }

        /**
         * Runs the size check, then the channel check, and starts the activity only if both pass.
         * A failure returns with no further feedback beyond the toasts those checks raise. Passing
         * code 79 switches the size toast to the open-file text.
         */
        fun startDownload(
            activity: Activity,
            deviceId: String,
            downloadPaths: ArrayList<Pair<String, Long>>,
            code: Int = 78,
            continueDownload: Boolean = false,
            pendingIntent: PendingIntent? = null
        ) {
            if (checkDownloadFileSize(downloadPaths, 79 == code).not()) {
                FileLogger.errorWithTag("DownloadActivity", "download file size is over size")
                return
            }
            if (isFileChannelOccupied(deviceId, continueDownload)) {
                return
            }
            // These extra keys must match the ones initView reads. Each path pair is wrapped in a
            // DownloadRemoteFileBean so the list can be stored as a parcelable array list.
            val intent = Intent(activity, DownloadActivity::class.java).apply {
                this.putExtra("P_device_id", deviceId)
                this.putParcelableArrayListExtra(
                    "P_PATH_LIST",
                    ArrayList(downloadPaths.map { pair -> DownloadRemoteFileBean(pair) })
                )
                this.putExtra("code", code)
                this.putExtra("P_continue_download", continueDownload)
                this.putExtra("P_Pending_Intent", pendingIntent)
                // If a DownloadActivity already runs in the task, this flag closes the activities
                // above it instead of stacking a new one on top.
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.startActivity(intent)
        }

    }

    // 初始化文件保存位置选择器
    private val selectPathController: SelectPathController by lazy {
        SelectPathController(this.lifecycle)
    }

    /**
     * Kept so activity callbacks can be forwarded. It stays null until showDownloadFragment runs,
     * and the forwarding calls do nothing before then.
     */
    private var downloadFragment: DownloadFragment? = null
    // 从 Intent 解析出的待下载远端设备 ID
    private var deviceId: String = ""
    // 从 Intent 解析出的待下载文件列表
    private var downloadPaths:ArrayList<DownloadRemoteFileBean> = arrayListOf()
    // 请求码（79 为打开文件）
    private var code: Int = 78
    // 是否为继续下载场景，跳过传输通道互斥检查
    private var continueDownload = false
    // 随下载请求传入的 PendingIntent
    private var pendingIntent: PendingIntent? = null

    override val layoutId: Int get() {
        return Layouts.activity_download
    }

    fun onStoragePermissionGranted() {

    }

    override fun initView() {
        // Extras are copied into fields before the fragment is created, because
        // showDownloadFragment builds its arguments from these fields.
        if (intent == null) {
            FileLogger.errorWithTag("DownloadActivity", "initView intent is null")
            finish()
            return
        }
        deviceId = IntentExtrasUtil.getStringExtra(intent, "P_device_id") ?: ""
        downloadPaths = IntentExtrasUtil.getParcelableArrayListExtra(intent, "P_PATH_LIST") as? ArrayList<DownloadRemoteFileBean> ?: arrayListOf()
        code = IntentExtrasUtil.getIntExtra(intent, "code", 78)
        continueDownload = IntentExtrasUtil.getBooleanExtra(intent, "P_continue_download", false)
        pendingIntent = IntentExtrasUtil.getParcelableExtra(intent, "P_Pending_Intent") as? PendingIntent
        FileLogger.debugWithTag(
            "DownloadActivity",
            "initView download device:$deviceId path size: ${downloadPaths.size}, code = $code" +
                ", continueDownload:$continueDownload"
        )
        // With no device or no paths there is nothing to download, so the screen closes without a
        // message.
        if (downloadPaths.isEmpty() || deviceId.isEmpty()) {
            finish()
            return
        }
        // Open requests (code 79) accept exactly one file, and a multi-file open closes the
        // activity.
        if (79 == code && downloadPaths.size > 1) {
            FileLogger.errorWithTag("DownloadActivity", "initView only support open one file!!!!")
            finish()
            return
        }
        showDownloadFragment()
    }

    private fun showDownloadFragment() {
        // Reuses a fragment already registered under TAG_DOWNLOAD and creates a new one only when
        // none of the right type is found.
        var frg = supportFragmentManager.findFragmentByTag("TAG_DOWNLOAD")
        if (frg == null || frg !is DownloadFragment) {
            frg = DownloadFragment.newInstance(
                deviceId,
                downloadPaths
            )
        }

        // Arguments are rebuilt on every call and replace any the fragment already had, so it sees
        // the current code, continue flag and PendingIntent.
        val bundle = Bundle().apply {
            putString("P_device_id", deviceId)
            putParcelableArrayList("P_PATH_LIST", downloadPaths)
            putInt("code", code)
            putBoolean("P_continue_download", continueDownload)
            putParcelable("P_Pending_Intent", pendingIntent)
        }
        frg.arguments = bundle
        supportFragmentManager.beginTransaction().apply {
            replace(Ids.fragment_container, frg, "TAG_DOWNLOAD")
            show(frg)
            // Lets the transaction go through even after the activity state has been saved, at the
            // risk of the change being lost on restore.
            commitAllowingStateLoss()
        }
        downloadFragment = frg
    }

    fun onDirectoryChanged() {

    }

    fun onFileListChanged(fileList: ArrayList<*>) {

    }

    fun onSelectedPathChanged(path: String?, deviceId: String?) {

    }

    override fun onBackPressed() {
        // The fragment gets the first chance at the back press; the default handling is skipped
        // only when it is a BackPressHandler and returns true.
        if ((downloadFragment as? BackPressHandler)?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    fun onDownloadStarted() {
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.errorWithTag("DownloadActivity", "onDestroy")
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)

        downloadFragment?.onUIConfigChanged(configList)
        // Lets the picker adjust its dialog height after the configuration change.
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    override fun showSelectPathDialog(mode: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, mode)
    }

    /** The save folder link of the download page opens the folder panel at the current folder. */
    override fun transformToNextFragment(requestCode: Int, path: String?) {
        selectPathController.showSelectPathFragment(supportFragmentManager, requestCode, path)
    }

    fun showSelectPathFragment(mode: Int, title: String?) {
        selectPathController.showSelectPathFragment(supportFragmentManager, mode, title)
    }

    fun openSelectPath(path: String?) {
        selectPathController.openSelectPath(supportFragmentManager, path)
    }

    override fun isPanelShowing(): Boolean = selectPathController.isDialogShowing()

    override fun onSelect(requestMode: Int, resultPaths: List<String>?) {
        // The controller is told to tear down before the chosen paths are handed to the fragment
        // with the same request mode.
        selectPathController.onDestroy()
        downloadFragment?.fromSelectPathResult(requestMode, resultPaths)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When a fragment is present, its answer is returned as-is, even false, so the superclass
        // never sees the item.
        downloadFragment?.let {
            return it.onMenuItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }
}
