/*
 * Hosts the function settings screen: a toolbar with up navigation above a container that holds
 * one SettingFunctionFragment. start launches it through FlexibleWindowUtil, and when the U
 * feature flag is on and no orientation is stored yet, it first saves the window orientation in
 * preferences. initView reads the animation flag, sets up the toolbar and app bar, then calls
 * applyWindowPadding; onUIConfigChanged repeats the padding and toolbar setup. applyWindowPadding
 * posts its work to the toolbar so the toolbar height is read after layout, and both padding paths
 * end by adding the fragment.
 */
package com.velvatra.setting.ui.function

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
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
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.WindowUtils
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.flexiblewindow.FlexibleWindowManager

class SettingFunctionActivity : BaseVMActivity() {

    companion object {
        const val TAG = "SettingFunctionActivity"
        /**
         * Key used both for the intent extra and for the fragment argument.
         */
        const val ANIM_FRAGMENT = "is_anim"

        /**
         * Pads the container below the toolbar for the flexible window layout, then shows the fragment
         */
        private fun SettingFunctionActivity.applyFlexiblePadding(resources: Resources) {
            val paddingStart = containerView.paddingLeft
            // Top padding is the toolbar height plus a 12dp resource, with no status bar part.
            val paddingTop =
                toolbar.height + resources.getDimensionPixelOffset(DimenResources.dimen_12dp)
            containerView.setPadding(paddingStart, paddingTop, containerView.paddingRight, 0)
            initFragment()
        }

        /**
         * Pads the container below the status bar and toolbar, then shows the fragment
         */
        private fun SettingFunctionActivity.applyDefaultPadding() {
            val paddingStart = containerView.paddingLeft
            // Top padding clears both the status bar and the toolbar.
            val paddingTop = getContentTopOffset()
            containerView.setPadding(paddingStart, paddingTop, containerView.paddingRight, 0)
            initFragment()
        }

        fun start(activity: Activity?, isAnim: Boolean = false) {
            try {
                // With a null activity nothing is launched.
                activity?.run {
                    val intent = Intent(activity, SettingFunctionActivity::class.java).apply {
                        putExtra(ANIM_FRAGMENT, isAnim)
                    }
                    if (FeatureCompat.isFlagUEnabled()) {
                        val flexibleWindowPosition = PreferencesUtils.getInt(key = "flexible_Window_Position")
                        // A stored 0 makes the orientation be looked up from the caller's window
                        // and saved, so later launches keep that value.
                        if(flexibleWindowPosition == 0){
                            val orientation = FlexibleWindowUtil.findOrientation(activity.window.decorView as ViewGroup)
                            FileLogger.debugWithTag(TAG, "flexibleWindowPosition: $orientation")
                            PreferencesUtils.putValue(key = "flexible_Window_Position", value = orientation)
                        }
                    }
                    FlexibleWindowUtil.startFlexibleActivity(activity, intent)
                }
            } catch (e: ActivityNotFoundException) {
                // Only a missing activity is caught; it is logged and the launch is dropped.
                FileLogger.warnWithTag(TAG,"start: ${e.message}")
            }
        }
    }

    private lateinit var containerView: View
    private lateinit var toolbar: COUIToolbar
    private lateinit var appBarLayout: COUIDividerAppBarLayout
    /**
     * Read from the intent in initView and passed on to the fragment's arguments.
     */
    var isAnimated: Boolean = false
    override val layoutId: Int
        get() = LayoutIds.activity_setting_function

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        unregisterVmChangedReceiver()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in initView closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun refreshCurrentPage(type: String?, path: String?) {
        FileLogger.debugWithTag(TAG, "refreshCurrentPage")
    }

    override fun initObservers() {
        FileLogger.debugWithTag(TAG, "startObserve")
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        // Padding is reapplied because the tablet and flexible window checks depend on the current
        // configuration; the posted work also runs initFragment again.
        applyWindowPadding()
        FlexibleWindowUtil.setupFlexibleToolbar(
            toolbar,
            appBarLayout,
            window.decorView,
            resources.configuration,
            this
        )
    }

    override fun initData() {
        FileLogger.debugWithTag(TAG, "initData")
    }

    override fun initView() {
        isAnimated = IntentExtrasUtil.getBooleanExtra(intent, ANIM_FRAGMENT, false)
        registerVmChangedReceiver(null)
        appBarLayout = findViewById(ViewIds.appbar)
        toolbar = findViewById(ViewIds.toolbar)
        containerView = findViewById(ViewIds.fragment_container)
        toolbar.title = resources.getString(FileManagerStringIds.settings_function)
        toolbar.setIsTitleCenterStyle(false)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The app bar, toolbar and container must be assigned before this call, because the posted
        // padding work reads them.
        applyWindowPadding()
        FlexibleWindowUtil.setupFlexibleToolbar(
            toolbar,
            appBarLayout,
            window.decorView,
            resources.configuration,
            this
        )
        FlexibleWindowUtil.enableCloseOnTouchOutside(window.decorView, this)
    }

    private fun initFragment() {
        // The fragment found under TAG is reused; a new one is created only when none is attached.
        val fragment = supportFragmentManager.findFragmentByTag(TAG) as? SettingFunctionFragment
            ?: SettingFunctionFragment()
        // A fragment whose state is already saved is left untouched, so no arguments or
        // transaction are applied to it.
        if (fragment.isStateSaved) {
            FileLogger.debugWithTag(TAG, "initFragment fragment isStateSaved")
            return
        }
        //显示动画
        val args = Bundle()
        args.putBoolean(ANIM_FRAGMENT,isAnimated)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        // Replacing under TAG lets the next call find this same fragment by tag.
        transaction.replace(
            ViewIds.fragment_container,
            fragment,
            TAG
        )
        transaction.show(fragment)
        // Commits even after the activity state is saved, at the cost of losing the transaction if
        // that state is restored.
        transaction.commitAllowingStateLoss()
    }

    private fun getContentTopOffset(): Int {
        // Called from posted work, so the toolbar already has its laid-out height.
        return StatusBarUtils.getStatusBarHeight() + toolbar.height
    }

    private fun applyWindowPadding() {
        // Application resources supply the 16dp and 12dp values used on this path.
        val resources = MyApplication.getContext().resources
        var padding = StatusBarUtils.getStatusBarHeight()
        val isUpdateFuature = FeatureCompat.isFlagUEnabled()
        // The flexible layout is used only when the U flag is on, the layout is tablet-sized and
        // the configuration suits a flexible activity.
        if (isUpdateFuature && WindowUtils.isTabletLayout(this) &&
            FlexibleWindowManager.isFlexibleActivitySuitable(this.resources.configuration)
        ) {
            // In the flexible layout the app bar sits 16dp down instead of below the status bar.
            padding = resources.getDimensionPixelOffset(DimenResources.dimen_16dp)
            toolbar.post { applyFlexiblePadding(resources) }
        } else {
            toolbar.post { applyDefaultPadding() }
        }
        // App bar padding applies at once, while container padding waits for the posted work.
        appBarLayout.setPadding(0, padding, 0, 0)
    }
}
