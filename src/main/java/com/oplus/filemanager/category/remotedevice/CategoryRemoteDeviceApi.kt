/*
 * Serves as the remote-device entry point for the file browser. It starts the remote file activity
 * or hands a command bundle to injected activity callbacks, opens the download screen for a new
 * selection or an existing task, and runs download operations. Fragment calls such as path, menu,
 * back, refresh and side navigation are forwarded only when the fragment is a
 * PreviewCombineFragment; any other fragment gets a no-op, false or an empty string. Download
 * tasks are looked up in RemoteFileDownloadDispatcher, and disconnect work is delegated to
 * DisconnectHelper.
 */
package com.oplus.filemanager.category.remotedevice

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import app.activity.ActivityCallbacks
import app.filebrowser.FileBrowserLauncher
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.category.remotedevice.disconect.DisconnectHelper
import com.oplus.filemanager.category.remotedevice.download.DownloadActivity
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import com.oplus.filemanager.category.remotedevice.download.service.RemoteFileDownloadDispatcher
import com.oplus.filemanager.category.remotedevice.operate.RemoteFileDownloadAction
import com.oplus.filemanager.category.remotedevice.operate.RemoteFileDownloadObserver
import java.util.function.Consumer

object CategoryRemoteDeviceApi : FileBrowserLauncher {

    private const val TAG = "CategoryRemoteDeviceApi"

    /**
     * getFragment gives this factory to a PreviewCombineFragment through setCreator, and each
     * create() call builds a new CategoryRemoteFileFragment.
     */
    private class RemoteFileFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView {
            return CategoryRemoteFileFragment()
        }
    }

    /**
     * getPickerFragment uses this factory, and it builds the same fragment type as
     * RemoteFileFragmentFactory.
     */
    private class PickerFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView {
            return CategoryRemoteFileFragment()
        }

    }

    /**
     * Turns the download observer's dialog result into a Consumer call, so the caller of
     * startFileOperation only receives the boolean; data is only logged.
     */
    private class RemoteActionCallback(activity: ComponentActivity, private val consumer: Consumer<Boolean>) :
        RemoteFileDownloadObserver(activity) {

        override fun onDialogResult(result: Boolean, data: Any?) {
            // The base observer handling runs before the caller's consumer is notified, so the
            // caller sees the result only after the observer has processed it.
            super.onDialogResult(result, data)
            FileLogger.debugWithTag(TAG, "onActionDone -> result = $result ; data = $data")
            consumer.accept(result)
        }
    }

    /*
    * 打开文件浏览器
    * */
    override fun startFileBrowserActivity(
        activity: Activity, deviceId: String, deviceName: String,
        status: Int, sameAccount: Int, clearTop: Boolean, fromDetail: Boolean
    ) {
        // Uses the same keys as the bundle in startRemoteFragment. Unlike that bundle, fromDetail
        // is always written here, so the key is also present when it is false.
        val intent = Intent()
        intent.putExtra("P_REMOTE_DEVICE_ID", deviceId)
        intent.putExtra("P_REMOTE_DEVICE_NAME", deviceName)
        intent.putExtra("P_REMOTE_DEVICE_STATUS", status)
        intent.putExtra("P_REMOTE_DEVICE_SAME_ACCOUNT", sameAccount)
        intent.putExtra("fromDetail", fromDetail)
        intent.setClass(activity, CategoryRemoteFileActivity::class.java)
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing CategoryRemoteFileActivity in the task has the
        // activities above it finished. The assignment replaces any flags the intent had, not just
        // adds one.
        if (clearTop) { //跳转前先清掉当前已经打开的activity
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        FileLogger.infoWithTag(TAG, "startDFMActivity $activity, deviceName $deviceName, , fromDetail $fromDetail")
        activity.startActivity(intent)
    }

    override fun startRemoteFragment(
        activity: Activity,
        requestCode: Int,
        deviceId: String,
        deviceName: String,
        status: Int,
        sameAccount: Int,
        fromDetail: Boolean
    ) {
        val bundle = Bundle()
        bundle.putString("P_REMOTE_DEVICE_ID", deviceId)
        bundle.putString("P_REMOTE_DEVICE_NAME", deviceName)
        bundle.putInt("P_REMOTE_DEVICE_STATUS", status)
        bundle.putInt("P_REMOTE_DEVICE_SAME_ACCOUNT", sameAccount)
        bundle.putInt("selected_item", -1)
        // fromDetail is only stored when true, so a receiver reading this bundle finds no key at
        // all in the false case.
        if (fromDetail) {
            bundle.putBoolean("fromDetail", true)
        }
        // 注入失败时返回 null，不分发
        val callbacks = LazyResolver.injectFactory<ActivityCallbacks>()
        // The safe call means nothing is dispatched when injection yields no callbacks;
        // requestCode and the bundle are passed through unchanged.
        callbacks?.dispatchCommand(activity, requestCode, bundle)
    }
    /*
    * 启动远程文件选择页面
    * */

    override fun startFileSelection(
        activity: Activity, deviceId: String, paths: ArrayList<Pair<String, Long>>, requestCode: Int
    ) {
        // Starts the download screen for a fresh selection, so the flag is false and no pending
        // intent is given. openFileList passes true and the task's stored pending intent instead.
        DownloadActivity.startDownload(activity, deviceId, paths, requestCode, false)
    }

    /**
     * 跳转下载界面，此时跳转携带原文件下载参数；如果任务不存在，则直接返回
     * [DownloadActivity]
     * @param activity
     * @param taskId
     */
    override fun openFileList(activity: Activity, taskId: Int) {
        // Finds the running task by id. An unknown id gives null, and then the method logs an
        // error and returns without starting anything.
        val taskBean = RemoteFileDownloadDispatcher.currentTaskById(taskId)
        FileLogger.debugWithTag(TAG, "jumpDownloadActivity taskId:$taskId task:$taskBean")
        if (taskBean == null) {
            FileLogger.errorWithTag(TAG, "jumpDownloadActivity current download task:$taskId is wrong")
            return
        }
        // Reopens the download screen with the task's own device id, file list, code and pending
        // intent, so the screen shows the same task rather than a new selection.
        DownloadActivity.startDownload(
            activity, taskBean.deviceId,
            taskBean.downloadFiles, taskBean.code, true, taskBean.pendingIntent
        )
    }

    override fun getCurrentPath(fragment: Fragment): String {
        // Any other fragment type yields an empty string, not null.
        return if (fragment is PreviewCombineFragment) fragment.getCurrentPath() else ""
    }

    override fun setCurrentFilePath(fragment: Fragment, path: String?) {
        // A null path is dropped before the type check, so the fragment's current path stays as it
        // was.
        if (path == null) {
            return
        }
        if (fragment is PreviewCombineFragment) {
            fragment.updateCurrentPath(path)
        }
    }

    override fun setIsHalfScreen(fragment: Fragment, category: Int, isHalfScreen: Boolean) {
        FileLogger.debugWithTag(TAG, "setIsHalfScreen fragment $fragment, category $category, isHalfScreen: $isHalfScreen")
        if (fragment is PreviewCombineFragment) {
            fragment.setSelectMode(isHalfScreen)
        }
    }


    override fun startFileOperation(
        activity: ComponentActivity, deviceId: String,
        paths: ArrayList<Pair<String, Long>>, code: Int,
        pendingIntent: PendingIntent?, desPath: String, consumer: Consumer<Boolean>
    ) {
        FileLogger.debugWithTag(TAG, "paths  $paths")
        // The list is sized to the input. Each (path, Long) pair becomes one
        // DownloadRemoteFileBean in the same order, so three pairs give three beans; an empty
        // input still runs the action with an empty list.
        val files = ArrayList<DownloadRemoteFileBean>(paths.size)
        paths.forEach {
            files.add(DownloadRemoteFileBean(it))
        }
        // The action runs with a RemoteActionCallback wrapping the consumer, so the consumer is
        // called once the observer gets its dialog result.
        RemoteFileDownloadAction(activity, deviceId, files, desPath, code, pendingIntent)
            .execute(RemoteActionCallback(activity, consumer))
    }

    override fun fromSelectPathResult(fragment: Fragment, resultCode: Int, pathList: MutableList<String>) {
        FileLogger.debugWithTag(TAG, "fromSelectPathResult")
        if (fragment is PreviewCombineFragment) {
            fragment.handleSelectPathResult(resultCode, pathList)
        }
    }

    override fun getFragment(activity: Activity): Fragment {
        FileLogger.debugWithTag(TAG, "getFragment")
        // Each call returns a new PreviewCombineFragment; nothing is cached in this object.
        val previewReceivedFileFragment = PreviewCombineFragment()
        previewReceivedFileFragment.setCreator(RemoteFileFragmentFactory())
        return previewReceivedFileFragment
    }

    override fun getPickerFragment(activity: Activity?): Fragment {
        FileLogger.debugWithTag(TAG, "getFragment")
        val previewReceivedFileFragment = PreviewCombineFragment()
        previewReceivedFileFragment.setCreator(PickerFragmentFactory())
        return previewReceivedFileFragment
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        FileLogger.debugWithTag(TAG, "onCreateOptionsMenu")
        if (fragment is PreviewCombineFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        FileLogger.debugWithTag(TAG, "onMenuItemSelected")
        if (fragment is PreviewCombineFragment) {
            return fragment.onMenuItemSelected(item)
        }
        // Returning false tells the caller the item was not handled here.
        return false
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        FileLogger.debugWithTag(TAG, "onNavigationItemSelected")
        if (fragment is PreviewCombineFragment) {
            return fragment.onNavigationItemSelected(item)
        }
        return false
    }

    override fun backToTop(fragment: Fragment) {
        FileLogger.debugWithTag(TAG, "backToTop")
        if (fragment is PreviewCombineFragment) {
            fragment.releaseResources()
        }
    }

    override fun pressBack(fragment: Fragment): Boolean {
        FileLogger.debugWithTag(TAG, "pressBack")
        // A fragment of another type reports that the back press was not consumed.
        return if (fragment is PreviewCombineFragment) {
            fragment.pressBack()
        } else false
    }

    override fun permissionSuccess(fragment: Fragment) {
        FileLogger.debugWithTag(TAG, "permissionSuccess fragment:$fragment")
        if (fragment is PreviewCombineFragment) {
            fragment.refreshList()
        }
    }

    override fun onResumeLoadData(fragment: Fragment) {
        FileLogger.debugWithTag(TAG, "onResumeLoadData")
        if (fragment is PreviewCombineFragment) {
            fragment.onResumeLoadData()
        }
    }

    override fun refresh() {
        // Delegates to DisconnectHelper, which checks downloads before triggering its work;
        // onHomeBackground reaches the same path.
        DisconnectHelper.checkDownloadingAndTrigWork()
    }

    /** Leaving the app from the main screen starts the idle countdown to disconnect the remote device. */
    override fun onHomeBackground() {
        refresh()
    }

    override fun release() {
        // Cancels the work that DisconnectHelper schedules, which pairs with refresh.
        DisconnectHelper.cancelWork()
    }

    override fun onSideNavigationClicked(fragment: Fragment, isShow: Boolean): Boolean {
        if (fragment is PreviewCombineFragment) {
            return fragment.switchSideNavigation(isShow)
        }
        return false
    }

    override fun exitSelectionMode(fragment: Fragment) {
        FileLogger.debugWithTag(TAG, "exitSelectionMode fragment $fragment")
        if (fragment is PreviewCombineFragment) {
            fragment.pausePreviewLoad()
        }
    }

    /** 取消当前正在进行的下载任务 */
    override fun attach(context: Context) {
        // Only the current task, if there is one, is cancelled. Its device and task ids go into a
        // cancel intent, which is sent to the download service through startServiceSafely.
        val task = RemoteFileDownloadDispatcher.currentTask
        FileLogger.warnWithTag(TAG, "cancelAllDownload $task")
        if (task != null) {
            RemoteFileDownloadDispatcher.startServiceSafely(
                context,
                RemoteFileDownloadDispatcher.createCancelIntent(
                    context,
                    task.deviceId, task.taskId
                ),
                false
            )
        }
    }
}
