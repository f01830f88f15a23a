/*
 * Declares the contract for the WelmeMex page module, extending FragmentNavigator so the host can
 * create its normal and picker fragments and drive them through lifecycle, menu, navigation, path
 * and selection callbacks. Nearly every call takes the target Fragment as its first argument, so
 * one implementation can serve several fragment instances. Further members start the page as a
 * fragment or an activity, wire a toolbar and a scan-mode listener, refresh labels, and query an
 * uninstalled-APK count.
 */
package com.oplus.filemanager.interfaze.welmemex

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.lifecycle.FragmentNavigator
import app.loader.ScanModeSwitch
import com.garberex.appcompat.toolbar.COUIToolbar

@Keep
interface IWelmeMexApi : FragmentNavigator {
    override fun getFragment(activity: Activity): Fragment
    override fun getPickerFragment(activity: Activity?): Fragment
    /**
     * transitionFlag may be null in all three start methods.
     */
    fun startPickerWelmeMexFragment(activity: Activity, transitionFlag: String?)
    fun startWelmeMexFragment(activity: Activity, transitionFlag: String?)
    fun startWelmeMexActivity(activity: Activity, transitionFlag: String?)
    fun setToolbarAndTabListener(fragment: Fragment, toolbar: COUIToolbar?, tag: String, listener: ScanModeSwitch)
    fun updateLabels(fragment: Fragment)
    override fun onResumeLoadData(fragment: Fragment)
    override fun permissionSuccess(fragment: Fragment)
    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean
    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater)
    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean
    override fun setCurrentFilePath(fragment: Fragment, path: String?)
    override fun getCurrentPath(fragment: Fragment): String
    override fun backToTop(fragment: Fragment)
    override fun exitSelectionMode(fragment: Fragment)
    override fun setIsHalfScreen(fragment: Fragment, type: Int, isHalf: Boolean)
    override fun onSideNavigationClicked(fragment: Fragment, isDefaultTab: Boolean): Boolean
    override fun pressBack(fragment: Fragment): Boolean
    override fun fromSelectPathResult(
        fragment: Fragment,
        requestCode: Int,
        selectPaths: List<String>?
    )

    fun getUnInstallApkCount(packageName: String?, extras: Bundle?): Bundle?

}
