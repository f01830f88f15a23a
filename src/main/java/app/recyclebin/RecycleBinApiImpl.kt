/*
 * Routes host calls for the recycle bin screen. Most overrides check whether the fragment is a
 * RecycleBinNewFragment and forward to it; for any other fragment they do nothing or return false.
 * The overrides tagged with ExportedApi do the exported work in their bodies. onDestroy starts
 * RecycleBinActivity, onCreate runs auto clean, resolveFileName schedules a size load, and
 * bindLifecycle builds a RecycleFileOperatorController. The object keeps no state besides its log
 * tag, so the calls need no order.
 */
package app.recyclebin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import app.base.BaseSelectionViewModel
import app.fileaction.FileActionProvider
import app.fileaction.ResultListener
import app.recycle.RecycleBinSizeRunnable
import app.thread.NamedRunnable
import api.ExportedApi

import app.base.BaseFileBean as FileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType
import com.velvatra.common.utils.FileLogger
import com.velvatra.recyclebin.controller.RecycleFileOperatorController
import com.velvatra.recyclebin.operation.AutoCleanOperation
import com.velvatra.recyclebin.operation.action.FileActionDelete
import com.velvatra.recyclebin.ui.RecycleBinActivity
import com.velvatra.recyclebin.ui.RecycleBinNewFragment

import ui.hooks.ActionHandle
import ui.hooks.ActivityHook

object RecycleBinApiImpl : FileActionProvider {
    private const val TAG = "RecycleBinApi"

    override fun permissionSuccess(fragment: Fragment) {
    }

    /**
     * Returns true only for RecycleBinNewFragment instances. Null or any other object gives false.
     */
    @ExportedApi("isRecycleBinFragment")
    override fun isSupported(fragment: Any?): Boolean {
        return fragment is RecycleBinNewFragment
    }

    override fun fromSelectPathResult(
        fragment: Fragment,
        requestCode: Int,
        selectedFileItems: List<String>?
    ) {
    }

    /**
     * halfScreenMode is not read. Only isHalfScreen reaches the fragment.
     */
    override fun setIsHalfScreen(
        fragment: Fragment,
        halfScreenMode: Int,
        isHalfScreen: Boolean
    ) {
        if (fragment is RecycleBinNewFragment) {
            fragment.setChildDisplay(isHalfScreen)
        }
    }

    /**
     * For this screen, going back to top means reloading the list through refreshList.
     */
    override fun backToTop(fragment: Fragment) {
        FileLogger.d(TAG, "backToTop")
        if (fragment is RecycleBinNewFragment) {
            fragment.refreshList()
        }
    }

    /**
     * false means the back press was not consumed. It is also the answer for every other fragment
     * type.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        FileLogger.d(TAG, "pressBack")
        if (fragment is RecycleBinNewFragment) {
            return fragment.pressBack()
        }
        return false
    }

    override fun exitSelectionMode(fragment: Fragment) {
        if (fragment is RecycleBinNewFragment) {
            fragment.exitSelectMode()
        }
    }

    override fun setCurrentFilePath(
        fragment: Fragment,
        absolutePath: String?
    ) {
    }

    override fun onSideNavigationClicked(
        fragment: Fragment,
        isSideNavigationShow: Boolean
    ): Boolean {
        if (fragment is RecycleBinNewFragment) {
            return fragment.setDrawerVisibility(isSideNavigationShow)
        }
        return false
    }

    /**
     * Each call builds a new fragment. The activity argument is not read.
     */
    override fun getFragment(activity: Activity): Fragment {
        FileLogger.d(TAG, "getFragment")
        return RecycleBinNewFragment()
    }

    /**
     * Same as getFragment: a new RecycleBinNewFragment, and the nullable activity is unused.
     */
    override fun getPickerFragment(activity: Activity?): Fragment {
        return RecycleBinNewFragment()
    }

    override fun onResumeLoadData(fragment: Fragment) {
        FileLogger.d(TAG, "onResumeLoadData")
        if (fragment is RecycleBinNewFragment) {
            fragment.onResumeLoadData()
        }
    }

    override fun onCreateOptionsMenu(
        fragment: Fragment,
        menu: Menu,
        inflater: MenuInflater
    ) {
        FileLogger.d(TAG, "onCreateOptionsMenu")
        if (fragment is RecycleBinNewFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onMenuItemSelected(
        fragment: Fragment,
        item: MenuItem
    ): Boolean {
        FileLogger.d(TAG, "onMenuItemSelected")
        if (fragment is RecycleBinNewFragment) {
            return fragment.onMenuItemSelected(item)
        }
        return false
    }

    override fun onNavigationItemSelected(
        fragment: Fragment,
        item: MenuItem
    ): Boolean {
        FileLogger.d(TAG, "onNavigationItemSelected")
        if (fragment is RecycleBinNewFragment) {
            return fragment.onNavigationItemSelected(item)
        }
        return false
    }

    /**
     * Passes all six arguments in the same order to FileActionDelete. The result is never null
     * despite the nullable return type.
     */
    override fun getFileActionDelete(
        context: Context,
        selectFiles: List<FileBean>,
        isFromHome: Boolean,
        bundleCode: Int,
        operationType: Int,
        isHideQueen: Boolean,
    ): ActionHandle? {
        return FileActionDelete(
            context,
            selectFiles,
            isFromHome,
            bundleCode,
            operationType,
            isHideQueen
        )
    }

    @ExportedApi("startRecycleBinActivity")
    override fun onDestroy(context: Context) {
        // Both the string resource id and its resolved text are put in the intent, under the keys
        // TITLE_RES_ID and TITLE.
        val intent = Intent(context, RecycleBinActivity::class.java)
        intent.putExtra(
            "TITLE_RES_ID",
            FileManagerStringIds.text_recycle_bin
        )
        intent.putExtra(
            "TITLE",
            context.getString(FileManagerStringIds.text_recycle_bin)
        )
        context.startActivity(intent)
    }

    @ExportedApi("doAutoClean")
    override fun onCreate(context: Context) {
        // context must be a ComponentActivity. Any other Context makes this cast throw
        // ClassCastException.
        AutoCleanOperation.startAutoClean(context as ComponentActivity)
    }

    @ExportedApi("loadRecycleBinSize")
    override fun resolveFileName(requestTag: String, targetFilePath: String?, callback: ResultListener): String? {
        // Cancels the task keyed by targetFilePath, which may be null, before submitting. The new
        // task runs on a normal thread at high priority and is named by requestTag. The method
        // returns whatever submitWithPriority gives back.
        val threadManager = ThreadManager.instance
        threadManager.cancelTask(targetFilePath)
        val runnable = RecycleBinSizeRunnable(MyApplication.context)
        // The callback is set before submission, so it is in place by the time the runnable can
        // run.
        runnable.setCallback(callback)
        val namedRunnable = NamedRunnable(runnable, requestTag)
        return threadManager.submitWithPriority(
            namedRunnable,
            ThreadType.NORMAL_THREAD,
            ThreadPriority.HIGH
        )
    }

    @ExportedApi("getRecycleFileOperatorController")
    override fun bindLifecycle(
        lifecycle: Lifecycle,
        viewModel: BaseSelectionViewModel
    ): ActivityHook {
        // Builds a new controller on each call, bound to the given lifecycle and view model.
        return RecycleFileOperatorController(lifecycle, viewModel)
    }
}
