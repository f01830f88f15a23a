/*
 * Hosts SettingPrivacyFragment below a toolbar and is opened through the same flexible-window
 * launch path as other settings pages. initView binds the views and calls updatePadding. That
 * method picks one of two top-padding schemes and posts a callback to the toolbar. The callback
 * pads the fragment container below the toolbar and only then attaches the fragment. Each UI
 * config change reruns updatePadding, which posts again and replaces the fragment again.
 */
package com.velvatra.setting.ui.privacy

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.view.MenuItem
import android.view.View
import app.compat2.FeatureCompat
import app.fold.FoldConfig
import app.privacy2.FlexibleWindowUtil
import app.ui.resources.LayoutIds
import app.ui.resources.ViewIds
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.WindowUtils
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.flexiblewindow.FlexibleWindowManager

class SettingPrivacyActivity : BaseVMActivity() {

    private lateinit var mAppBarLayout: COUIDividerAppBarLayout
    private lateinit var mToolbar: COUIToolbar
    private lateinit var mContainerView: View

    companion object {
        fun start(activity: Activity?) {
            activity ?: return
            try {
                val intent = Intent(activity, SettingPrivacyActivity::class.java)
                FlexibleWindowUtil.startFlexibleActivity(activity, intent)
            } catch (e: Exception) {
                FileLogger.warnWithTag("SettingPrivacyActivity", "start: ${e.message}")
            }
        }
    }

    override val layoutId: Int
        get() = LayoutIds.activity_setting

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        updatePadding()
        FlexibleWindowUtil.setupFlexibleToolbar(
            mToolbar,
            mAppBarLayout,
            window.decorView,
            resources.configuration,
            this
        )
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
    }

    override fun initObservers() {
    }

    /**
     * Nothing is loaded here, because the fragment is attached later by the callback posted from
     * updatePadding.
     */
    override fun initData() {}

    private fun updatePadding() {
        val appContext = MyApplication.getContext()
        val res = appContext.resources
        var topPadding = StatusBarUtils.getStatusBarHeight()
        // All three conditions must hold for the toolbar scheme. The app bar then gets 16dp of top
        // padding and the container gets the toolbar height plus 12dp. Otherwise the app bar gets
        // the status bar height, and the container gets the status bar height plus the toolbar
        // height. For example, a status bar of 80px and a toolbar of 150px give a container top of
        // 230px.
        val needApplyToolbarPadding =
            (FeatureCompat.isFlagUEnabled() && WindowUtils.isTabletLayout(this)
                && FlexibleWindowManager.isFlexibleActivitySuitable(resources.configuration))
        // Container padding depends on the toolbar height, so wait until it is laid out
        if (needApplyToolbarPadding) {
            topPadding = res.getDimensionPixelOffset(DimenResources.dimen_16dp)
            // The posted callback reads mToolbar.height, which is 0 until the toolbar has been
            // measured. Running it later lets it see the real height.
            mToolbar.post { applyToolbarPadding(res) }
        } else {
            mToolbar.post { applyInsetPadding() }
        }
        mAppBarLayout.setPadding(0, topPadding, 0, 0)
    }

    private fun applyToolbarPadding(res: Resources) {
        // Left and right padding are kept and bottom padding is forced to 0. Only the top changes
        // between the two schemes.
        mContainerView.setPadding(
            mContainerView.paddingLeft,
            mToolbar.height + res.getDimensionPixelOffset(DimenResources.dimen_12dp),
            mContainerView.paddingRight,
            0
        )
        // The fragment is attached only after the container padding is set, so it is laid out at
        // the final offset.
        showPrivacyFragment()
    }

    private fun applyInsetPadding() {
        mContainerView.setPadding(
            mContainerView.paddingLeft,
            computeTopInset(),
            mContainerView.paddingRight,
            0
        )
        showPrivacyFragment()
    }

    private fun computeTopInset(): Int {
        var inset = StatusBarUtils.getStatusBarHeight()
        inset += mToolbar.height
        return inset
    }

    private fun showPrivacyFragment() {
        // A fragment already stored under the tag is reused, so a config change does not create a
        // second instance. A null result, or anything that is not SettingPrivacyFragment, gets a
        // new instance.
        var fragment = supportFragmentManager.findFragmentByTag(
            "SettingPrivacyActivity"
        )
        if (fragment !is SettingPrivacyFragment) fragment = SettingPrivacyFragment()

        supportFragmentManager.beginTransaction().apply {
            replace(ViewIds.fragment_container, fragment, "SettingPrivacyActivity")
            show(fragment)
            // The commit comes from a posted callback that may run after the state is saved.
            // commitAllowingStateLoss avoids an exception in that case, at the cost that this
            // transaction may not be restored.
            commitAllowingStateLoss()
        }
    }

    override fun initView() {
        registerVmChangedReceiver(null)

        mAppBarLayout = findViewById(ViewIds.appbar)
        mToolbar = findViewById(ViewIds.toolbar)
        // mContainerView must be assigned before updatePadding, because both posted callbacks read
        // it.
        mContainerView = findViewById(ViewIds.fragment_container)
        val toolbarTitle = resources.getString(FileManagerStringIds.privacy_string)
        mToolbar.setTitle(toolbarTitle)
        mToolbar.setIsTitleCenterStyle(false)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        updatePadding()

        FlexibleWindowUtil.setupFlexibleToolbar(
            mToolbar,
            mAppBarLayout,
            window.decorView,
            resources.configuration,
            this
        )

        FlexibleWindowUtil.enableCloseOnTouchOutside(window.decorView, this)
    }
}
