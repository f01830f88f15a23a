/*
 * Shows the personal information collection list in a PersonalListFragment under a toolbar with a
 * fixed title, and adapts the toolbar to flexible tablet windows. initView binds the app bar,
 * toolbar and container, then calls setupToolbar and applyWindowStyle; onUIConfigChanged calls the
 * same two methods again. setupToolbar posts a padding pass to the toolbar, and that pass pads the
 * container from the measured toolbar height and then adds the fragment. The launcher passes no
 * extras, and the view-model receiver registered in initView is unregistered in onDestroy.
 */
package com.velvatra.setting.ui.privacy.personal

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.WindowUtils
import com.google.android.material.appbar.AppBarLayout
import com.oplus.flexiblewindow.FlexibleWindowManager

import app.compat2.FeatureCompat
import app.fold.FoldConfig
import app.privacy2.FlexibleWindowUtil
import app.ui.resources.DrawableIds
import app.ui.resources.LayoutIds
import app.ui.resources.ViewIds
import com.oplus.filemanager.R.drawable as SnackBarDrawables

/**
 * Activity for show personal information
 */
class PersonalListActivity: BaseVMActivity() {

    /**
     * These views are bound in initView and must be set before setupToolbar or applyWindowStyle
     * runs.
     */
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var toolbar: COUIToolbar
    private lateinit var containerView: View

    override val layoutId: Int
        get() = LayoutIds.activity_personal_list

    /**
     * Top padding for the regular layout: status bar plus toolbar height, for example 24 + 56 = 80
     * px, valid only once the toolbar is measured.
     */
    private fun getTopInset(): Int = StatusBarUtils.getStatusBarHeight() + toolbar.height

    private fun showContentFragment() {
        // Reuses the fragment registered under TAG, so configuration changes do not create a new
        // one each time.
        val contentFragment = supportFragmentManager.findFragmentByTag(TAG) as? PersonalListFragment
            ?: PersonalListFragment()
        supportFragmentManager.beginTransaction().apply {
            replace(ViewIds.fragment_container, contentFragment, TAG)
            show(contentFragment)
            // Unlike the detail screen, this commit has no saved-state check; it tolerates state
            // loss because it runs from a posted runnable.
            commitAllowingStateLoss()
        }
    }

    /**
     * Sets the title, the navigation icon and the app bar's top padding, then queues the container
     * padding and the fragment.
     */
    private fun setupToolbar() {
        toolbar.title = resources.getString(FileManagerStringIds.personal_information_collection_list)
        toolbar.setIsTitleCenterStyle(false)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val uiResources = application.resources
        var topPadding = StatusBarUtils.getStatusBarHeight()
        var icon = DrawableIds.coui_back_arrow

        // The tablet branch also requires FlexibleWindowManager to judge the current configuration
        // suitable for a flexible activity; it then uses a close icon and 16dp app bar padding,
        // and any other case uses the back arrow and status-bar padding.
        if (FeatureCompat.isFlagUEnabled() && WindowUtils.isTabletLayout(this) && !isInMultiWindowMode
            && FlexibleWindowManager.isFlexibleActivitySuitable(resources.configuration)) {
            icon = SnackBarDrawables.coui_menu_ic_cancel
            topPadding = uiResources.getDimensionPixelOffset(DimenResources.dimen_16dp)
            // Posted so that the toolbar's height is measured before the padding is computed.
            toolbar.post { applyPaddingWithToolbar(this, uiResources) }
        } else {
            toolbar.post {
                applyPadding(this)
            }
        }
        toolbar.setNavigationIcon(icon)
        appBarLayout.setPadding(0, topPadding, 0, 0)
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
    }

    override fun initObservers() {
    }

    override fun initData() {
    }

    /**
     * A fold or window change can switch between the setupToolbar branches, so the toolbar and
     * window style are rebuilt.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        FileLogger.debugWithTag(TAG, "onUIConfigChanged")
        setupToolbar()
        applyWindowStyle()
    }

    override fun initView() {
        registerVmChangedReceiver(null)

        appBarLayout = findViewById(ViewIds.appbar_layout)
        toolbar = findViewById(ViewIds.toolbar)
        containerView = findViewById(ViewIds.fragment_container)

        setupToolbar()
        applyWindowStyle()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home/up item finishes the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
    }

    /**
     * Hands the toolbar, app bar and decor view to FlexibleWindowUtil with the current
     * configuration.
     */
    private fun applyWindowStyle() {
        FlexibleWindowUtil.setupFlexibleToolbar(toolbar, appBarLayout, window.decorView, resources.configuration, this)
    }

    companion object {
        private const val TAG = "PersonalListActivity"

        /**
         * Starts the list screen from any activity with an intent bound to the caller's package;
         * failures are logged, not thrown.
         */
        fun start(activity: Activity) {
            kotlin.runCatching {
                val intent = Intent(activity, PersonalListActivity::class.java).apply {
                    setPackage(activity.packageName)
                }

                // With flag U enabled, the flexible-window bundle sets the position from the
                // caller's decor view and marks the launch as flexible.
                if (FeatureCompat.isFlagUEnabled()) {
                    val bundle = Bundle().apply {
                        putInt(
                            "androidx.activity.FlexiblePosition",
                            FlexibleWindowUtil.findOrientation(activity.window.decorView as ViewGroup)
                        )
                        putBoolean("androidx.activity.StartFlexibleActivity", true)
                        putBoolean("androidx.activity.FlexibleDescendant", true)
                    }
                    val option = ActivityOptions.makeBasic()
                    activity.startActivity(intent, FlexibleWindowManager.getInstance().setExtraBundle(option, bundle))
                } else {
                    activity.startActivity(intent)
                }
            }.onFailure {
                FileLogger.errorWithTag(TAG, "start personal list activity error, ${it.message}")
            }
        }

        /**
         * Regular-layout padding: it keeps the side paddings, sets the top inset, clears the
         * bottom, then shows the fragment.
         */
        private fun applyPadding(activity: PersonalListActivity) {
            activity.containerView.setPadding(
                activity.containerView.paddingLeft,
                activity.getTopInset(),
                activity.containerView.paddingRight,
                0
            )
            activity.showContentFragment()
        }

        /**
         * Tablet-layout padding: the toolbar height plus 12dp, for example 56 + 36 = 92 px at
         * density 3, without the status bar.
         */
        private fun applyPaddingWithToolbar(activity: PersonalListActivity, uiResources: Resources){
            activity.containerView.setPadding(
                activity.containerView.paddingLeft,
                activity.toolbar.height + uiResources.getDimensionPixelOffset(DimenResources.dimen_12dp),
                activity.containerView.paddingRight,
                0
            )
            activity.showContentFragment()
        }
    }
}
