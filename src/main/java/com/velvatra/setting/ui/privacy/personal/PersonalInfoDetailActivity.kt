/*
 * Shows a PersonalInfoDetailFragment for one preference key under a toolbar whose title comes from
 * the launch intent, and adapts the toolbar to flexible tablet windows. initView reads the "pref"
 * and "title_res" extras and binds the app bar, toolbar and container, then calls setupToolbar and
 * applyWindowStyle; onUIConfigChanged calls the same two methods again. setupToolbar posts a
 * padding pass to the toolbar, and that pass reads the toolbar's measured height and then adds the
 * fragment. The view-model receiver registered in initView is unregistered in onDestroy.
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
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.WindowUtils
import com.google.android.material.appbar.AppBarLayout
import com.oplus.flexiblewindow.FlexibleWindowManager

import app.compat2.FeatureCompat
import app.fold.FoldConfig
import app.privacy2.FlexibleWindowUtil
import app.privacy.PersonalInfoDetailFragment
import app.ui.resources.DrawableIds
import app.ui.resources.LayoutIds
import app.ui.resources.ViewIds
import com.oplus.filemanager.R.drawable as SnackBarDrawables

class PersonalInfoDetailActivity: BaseVMActivity() {

    /**
     * Value of the "pref" extra, or empty when the extra is absent; it is handed to the fragment
     * under the same key.
     */
    private var preference: String = ""
    /**
     * String resource id for the toolbar title; it stays 0 until initView reads it, so
     * setupToolbar must not run before initView.
     */
    private var titleRes = 0
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var toolbar: COUIToolbar
    private lateinit var containerView: View

    override val layoutId: Int
        get() = LayoutIds.activity_personal_info_detail

    /**
     * Top padding for the regular layout: status bar plus toolbar height, for example 24 + 56 = 80
     * px; it needs a measured toolbar, which is why it is only reached from a posted runnable.
     */
    private fun getTopInset(): Int = StatusBarUtils.getStatusBarHeight() + toolbar.height

    private fun showContentFragment() {
        // Reuses the fragment already registered under TAG, for example one restored after
        // recreation, so repeated calls from onUIConfigChanged do not create a new instance each
        // time.
        val contentFragment = supportFragmentManager.findFragmentByTag(TAG) as? PersonalInfoDetailFragment
            ?: PersonalInfoDetailFragment()
        // A fragment's arguments cannot be replaced once its state is saved, so the whole
        // transaction is skipped in that case.
        if (!contentFragment.isStateSaved) {
            contentFragment.arguments = Bundle().apply { putString("pref", preference) }
            supportFragmentManager.beginTransaction().apply {
                replace(ViewIds.fragment_container, contentFragment, TAG)
                show(contentFragment)
                // The commit tolerates state loss because it runs from a posted runnable that may
                // fire after the activity's state was saved.
                commitAllowingStateLoss()
            }
        }
    }

    /**
     * Sets the title, the navigation icon and the app bar's top padding, then queues the container
     * padding and the fragment.
     */
    private fun setupToolbar() {
        toolbar.title = resources.getString(titleRes)
        toolbar.setIsTitleCenterStyle(false)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val uiResources = application.resources
        var topPadding = StatusBarUtils.getStatusBarHeight()
        var icon = DrawableIds.coui_back_arrow

        // Tablet layout outside multi-window with flag U enabled: a close icon, a fixed 16dp app
        // bar padding instead of the status bar height, and container padding from the toolbar
        // height plus 12dp; every other case uses the back arrow and status-bar padding.
        if (FeatureCompat.isFlagUEnabled() && WindowUtils.isTabletLayout(this) && !isInMultiWindowMode) {
            icon = SnackBarDrawables.coui_menu_ic_cancel
            topPadding = uiResources.getDimensionPixelOffset(DimenResources.dimen_16dp)
            // Posted so that toolbar.height holds the measured value when the padding is computed.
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
     * A fold or window change can move the screen between the two setupToolbar branches, so the
     * icon, paddings and window style are recomputed.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        FileLogger.debugWithTag(TAG, "onUIConfigChanged")
        setupToolbar()
        applyWindowStyle()
    }

    override fun initView() {
        // Both extras must be read before setupToolbar, which uses titleRes for the title.
        preference = IntentExtrasUtil.getStringExtra(intent, "pref").orEmpty()
        titleRes = IntentExtrasUtil.getIntExtra(intent, "title_res", FileManagerStringIds.personal_information_collection_list)
        FileLogger.debugWithTag(TAG, "initView $preference")
        registerVmChangedReceiver(null)

        appBarLayout = findViewById(ViewIds.appbar_layout)
        toolbar = findViewById(ViewIds.toolbar)
        containerView = findViewById(ViewIds.fragment_container)
        setupToolbar()
        applyWindowStyle()
    }

    /**
     * The home/up item closes the activity instead of navigating up.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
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
     * Hands the toolbar, app bar and decor view to FlexibleWindowUtil together with the current
     * configuration.
     */
    fun applyWindowStyle() {
        FlexibleWindowUtil.setupFlexibleToolbar(toolbar, appBarLayout, window.decorView, resources.configuration, this)
    }

    companion object {
        private const val TAG = "PersonalInfoDetailActivity"

        /**
         * Builds an explicit intent restricted to the caller's package and puts perf and titleRes
         * under the keys initView reads; any exception while building or starting is logged, not
         * rethrown.
         */
        fun start(activity: Activity, perf: String, titleRes: Int) {
            FileLogger.debugWithTag(TAG, "start PersonalInfoDetailActivity $perf")
            kotlin.runCatching {
                val intent = Intent(activity, PersonalInfoDetailActivity::class.java).apply {
                    setPackage(activity.packageName)
                    putExtra("pref", perf)
                    putExtra("title_res", titleRes)
                }

                // With flag U enabled, the launch options carry a flexible-window bundle whose
                // position comes from the caller's decor view.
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
                FileLogger.errorWithTag(TAG, "start personal info detail activity error, ${it.message}")
            }
        }

        /**
         * Regular-layout padding: it keeps the side paddings, sets the top inset, clears the
         * bottom, and only then shows the fragment.
         */
        private fun applyPadding(activity: PersonalInfoDetailActivity) {
            activity.containerView.setPadding(
                activity.containerView.paddingLeft,
                activity.getTopInset(),
                activity.containerView.paddingRight,
                0
            )
            activity.showContentFragment()
        }

        /**
         * Tablet-layout padding: the top is the toolbar height plus 12dp, for example 56 + 36 = 92
         * px at density 3, and the status bar is not counted.
         */
        private fun applyPaddingWithToolbar(activity: PersonalInfoDetailActivity, uiResources: Resources){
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
