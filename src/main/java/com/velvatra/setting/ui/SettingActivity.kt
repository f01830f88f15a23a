/*
 * Shows the settings screen, which may open in a flexible window. start stores the source window's
 * orientation when a feature flag is on, then launches through FlexibleWindowUtil. initView finds
 * the toolbar, app bar and container and sets the title and up navigation. It then chooses the
 * padding and navigation icon for a normal or flexible layout. A posted step waits until the
 * toolbar has a height, pads the container below it and shows SettingFragment. Configuration
 * changes repeat this padding pass and the flexible toolbar setup.
 */
package com.velvatra.setting.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.WindowUtils
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.flexiblewindow.FlexibleWindowManager
import app.compat2.FeatureCompat
import app.privacy2.FlexibleWindowUtil
import app.ui.resources.DrawableIds
import app.ui.resources.LayoutIds
import app.ui.resources.ViewIds
import com.oplus.filemanager.R.drawable as SnackBarDrawables
import app.fold.FoldConfig

class SettingActivity : BaseVMActivity() {
    /**
     * These three lateinit views are assigned in initToolbarAndNavigation, which must run before
     * any padding or flexible-toolbar code reads them.
     */
    private lateinit var mAppBarLayout:  COUIDividerAppBarLayout
    private lateinit var mContainerView: View
    private lateinit var mToolbar: COUIToolbar

    companion object {
        fun start(activity: Activity?) {
            // A null activity makes this a no-op.
            if (activity == null) return
            try {
                val intent = Intent(activity, SettingActivity::class.java)
                // The orientation is saved under this preference key only when the flag is on.
                if (FeatureCompat.isFlagUEnabled()) {
                    val flexibleWindowPosition =
                        FlexibleWindowUtil.findOrientation(activity.window.decorView as ViewGroup)
                    FileLogger.debugWithTag("SettingActivity","flexibleWindowPosition: $flexibleWindowPosition")
                    PreferenceUtils.putValue(
                        key = "flexible_Window_Position",
                        value = flexibleWindowPosition
                    )
                }
                FlexibleWindowUtil.startFlexibleActivity(activity, intent)
            } catch (e: Exception) {
                FileLogger.warnWithTag("SettingActivity","start: ${e.message}")
            }
        }

        /**
         * Top padding is the 12dp offset plus the toolbar's height. For example, at density 3 this
         * is 36px plus a 168px toolbar, which gives 204px. Bottom padding is forced to 0. The
         * fragment is shown afterwards.
         */
        private fun applyContainerPaddingWithToolbar(
            activity: SettingActivity,
            resources: Resources
        ) {
            val newTop = resources.getDimensionPixelOffset(DimenResources.dimen_12dp) +
                    activity.mToolbar.height
            activity.mContainerView.setPadding(
                activity.mContainerView.paddingLeft,
                newTop,
                activity.mContainerView.paddingRight,
                0
            )
            activity.showSettingFragment()
        }

        /**
         * Top padding is the status bar height plus the toolbar height (see getToolbarOffset), and
         * the bottom padding is forced to 0.
         */
        private fun applyContainerPadding(activity: SettingActivity) {
            val newTop = activity.getToolbarOffset()
            activity.mContainerView.setPadding(
                activity.mContainerView.paddingLeft,
                newTop,
                activity.mContainerView.paddingRight,
                0
            )
            activity.showSettingFragment()
        }
    }

    override val layoutId: Int
        get() = LayoutIds.activity_setting

    override fun initView() {
        // This registration is paired with the unregister call in onDestroy.
        registerVmChangedReceiver(null)
        initToolbarAndNavigation()
        // This runs after initToolbarAndNavigation because it passes mToolbar and mAppBarLayout
        // on.
        initLayout()
    }

    override fun initObservers() = Unit

    override fun initData() = Unit

    override fun refreshCurrentPage(
        action: String?,
        dataString: String?,
    ) = Unit

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
    }

    private fun initLayout() {
        val window = window
        val decorView = window.decorView
        val configuration = resources.getConfiguration()
        val activity = this
        FlexibleWindowUtil.setupFlexibleToolbar(mToolbar,
            mAppBarLayout,
            decorView,
            configuration,
            activity
        )
        // This is registered on the decor view with this activity passed along.
        FlexibleWindowUtil.enableCloseOnTouchOutside(
            window.decorView, activity
        )
    }

    private fun initToolbarAndNavigation() {
        mAppBarLayout = findViewById(ViewIds.appbar)
        mToolbar = findViewById(ViewIds.toolbar)
        mContainerView = findViewById(ViewIds.fragment_container)
        mToolbar.title = resources.getString(
            FileManagerStringIds.set_button_text
        )
        mToolbar.setIsTitleCenterStyle(false)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateToolbarPadding()
    }

    /**
     * By default the app bar is padded by the status bar height, uses the back arrow, and the
     * container goes below the status bar and toolbar.
     */
    private fun updateToolbarPadding() {
        val resources = MyApplication.getContext().resources
        var padding = StatusBarUtils.getStatusBarHeight()
        var resId: Int = DrawableIds.coui_back_arrow

        // This holds which container-padding routine runs after layout, and the flexible branch
        // replaces it.
        var updateContainer: (() -> Unit)? = { applyContainerPadding(this) }

        // Flexible window: close icon, fixed top padding and the container placed below the toolbar
        if (FeatureCompat.isFlagUEnabled() && 
            WindowUtils.isTabletLayout(this) && 
            !isInMultiWindowMode &&
            FlexibleWindowManager.isFlexibleActivitySuitable(this.resources.configuration)
        ) {
            // This branch needs all four checks to hold. If any one fails, the defaults above are
            // kept.
            resId = SnackBarDrawables.coui_menu_ic_cancel
            padding = resources.getDimensionPixelOffset(DimenResources.dimen_16dp)
            updateContainer = { applyContainerPaddingWithToolbar(this, resources) }
        }

        // Posting defers the step until the toolbar is laid out, because both padding routines
        // read mToolbar.height. Each call posts again, so every configuration change also commits
        // a new fragment transaction.
        mToolbar.post { updateContainer?.invoke() }
        mToolbar.setNavigationIcon(resId)
        // Only the app bar's top padding changes, and the other sides are set to 0.
        mAppBarLayout.setPadding(0, padding, 0, 0)
    }

    private fun showSettingFragment() {
        // A fragment found under this tag is reused when it is a SettingFragment. Otherwise a new
        // one is created.
        var fragment = supportFragmentManager.findFragmentByTag("SettingActivity")
        if (fragment == null || fragment !is SettingFragment) {
            fragment = SettingFragment()
        }
        // replace swaps out whatever the container currently holds, so repeated calls leave a
        // single fragment under the tag.
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.fragment_container, fragment, "SettingActivity")
            .show(fragment)
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the navigation icon, either the back arrow or the cancel icon, and it
        // finishes the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This returns 0 for the toolbar part until the toolbar has been measured.
     */
    fun getToolbarOffset(): Int = StatusBarUtils.getStatusBarHeight() + this.mToolbar.height

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        FileLogger.debugWithTag("SettingActivity","onUIConfigChanged")
        // The padding choice is re-evaluated, so the icon and padding follow moves into or out of
        // a flexible, tablet or multi-window layout.
        updateToolbarPadding()
        FlexibleWindowUtil.setupFlexibleToolbar(mToolbar,
            mAppBarLayout,
            window.decorView,
            resources.getConfiguration(),
            this
        )
    }
}
