package com.oplus.filemanager.valmenia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.dfm.FeatureLauncher
import com.oplus.filemanager.dfm.DFMManager
import com.oplus.filemanager.valmenia.dfm.DFMConflictHandler
import com.oplus.filemanager.valmenia.ui.ValmeNiaActivity
import com.oplus.filemanager.valmenia.ui.ValmeNiaParentFragment
import com.velvatra.common.utils.FileLogger
import java.util.function.Consumer

/**
 * The DFM category as the rest of the program reaches it (Koin FeatureLauncher, router component
 * "ValmeNia" for category 2054): the connection to the nearby device through DFMManager, the
 * category page as an activity or as a fragment, and the page's events.
 */
object ValmeNiaApi : FeatureLauncher {
    private const val TAG = "ValmeNiaApi"

    /** moduleName is the device name shown as the title, targetFragment the mount path to open. */
    override fun startDFM(activity: Activity, moduleName: String, targetFragment: String, installModule: Boolean) {
        FileLogger.infoWithTag(TAG, "startDFM $moduleName $targetFragment fromDetail $installModule")
        val intent = Intent(activity, ValmeNiaActivity::class.java)
        intent.putExtra("P_TITLE", moduleName)
        intent.putExtra("CurrentPath", targetFragment)
        intent.putExtra("fromDetail", installModule)
        activity.startActivity(intent)
    }

    /** Connection conflicts of the device are shown as dialogs on this activity while it lives. */
    override fun showDialog(appCompatActivity: AppCompatActivity) {
        DFMConflictHandler(appCompatActivity)
    }

    override fun exit() = DFMManager.exit()

    override fun getModuleName(): String = DFMManager.remoteDeviceName ?: ""

    @Suppress("UNCHECKED_CAST")
    override fun readState(consumer: Consumer<*>): Bundle = DFMManager.registerConsumer(consumer as Consumer<Bundle>)

    override fun setInstallEnabled(context: Context, enabled: Boolean) = DFMManager.init(context, enabled)

    private fun Fragment.page() = this as? ValmeNiaParentFragment

    override fun setIsHalfScreen(fragment: Fragment, type: Int, isHalfScreen: Boolean) {}

    override fun onResumeLoadData(fragment: Fragment) {
        fragment.page()?.onResumeLoadData()
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        fragment.page()?.onCreateOptionsMenu(menu, inflater)
    }

    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean =
        fragment.page()?.onOptionsItemSelected(item) ?: false

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean =
        fragment.page()?.onNavigationItemSelected(item) ?: false

    override fun backToTop(fragment: Fragment) {}

    override fun onSideNavigationClicked(fragment: Fragment, isOpen: Boolean): Boolean = false

    override fun permissionSuccess(fragment: Fragment) = onResumeLoadData(fragment)

    override fun setCurrentFilePath(fragment: Fragment, path: String) {}

    override fun fromSelectPathResult(fragment: Fragment, result: Int, data: List<String>?) {
        fragment.page()?.fromSelectPathResult(result, data)
    }

    override fun exitSelectionMode(fragment: Fragment) {
        fragment.page()?.cancelSelection()
    }

    override fun getFragment(activity: Activity): Fragment =
        ValmeNiaParentFragment.newInstance(DFMManager.remoteDeviceName ?: "", DFMManager.mountPath ?: "")

    override fun getPickerFragment(activity: Activity): Fragment = getFragment(activity)

    override fun pressBack(fragment: Fragment): Boolean = fragment.page()?.pressBack() ?: false
}
