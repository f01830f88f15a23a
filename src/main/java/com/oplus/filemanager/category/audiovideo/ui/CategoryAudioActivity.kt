/*
 * Hosts the audio/video category list screen. initViews reads the launching intent into a URI, SQL
 * filter, category type, sort overrides and title, then setupFragment hands them as arguments to a
 * single tagged CategoryAudioFragment. Menu, navigation, drag, back and reload callbacks are
 * forwarded to that fragment, while path selection and label dialogs go to lifecycle-bound
 * controllers created on first use. Activity results are relayed to the listener registered
 * through setNavigationBinder. The fragment field stays null until initViews reaches
 * setupFragment, so each forwarding call checks for it.
 */
package com.oplus.filemanager.category.audiovideo.ui

import app.fold.FoldConfig

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.encrypt.EncryptActivity
import com.oplus.filemanager.category.audiovideo.R
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import ads.AdRequestManager
import ads.AdBase
import app.base.BaseFileBean
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.navigation.NavigationItemController
import loader.LabelListener

class CategoryAudioActivity :
    EncryptActivity(),
    NavigationItemController,
    ActivityResultHandler,
    NavigationBarView.OnItemSelectedListener,
    BaseVMActivity.ActivityCallback,
    DragSelectionListener,
    ActionListener,
    LabelListener {
    /**
     * Set from the EXTERNALURI extra; it becomes the data URI only when the intent carries no data
     * URI of its own.
     */
    private var externalUri: String? = null

    /**
     * Where clause from the SQL extra, passed to the fragment unchanged under the "SQL" key.
     */
    private var sqlWhere: String? = null

    private var title: String? = ""

    /**
     * False only when the URI came from EXTERNALURI, true otherwise; sent to the fragment as
     * IS_NEED_FILTER.
     */
    private var needFilter = false

    /**
     * Taken from CATEGORY_TYPE, else from the numeric cardType extra, else left at -1; the value 2
     * picks the audio default title and any other value the video one.
     */
    private var categoryType = 0

    /**
     * -1 means no sort override; read from the intent in setupFragment, after initViews may have
     * written its own value.
     */
    private var tempSortType = -1

    /**
     * Set near the end of initViews; while it is null, permission callbacks trigger no reload and
     * finishOrSuper uses plain finish.
     */
    private var coordinatorLayout: ViewGroup? = null

    private var fragment: CategoryAudioFragment? = null

    /**
     * Registered through setNavigationBinder and given every activity result after the superclass
     * has handled it.
     */
    private var actionResultListener: ActionResultListener? = null

    /**
     * Created only by initAd and stays null whenever ads are off, audio ads are unsupported or the
     * network is down.
     */
    var audioAd: AdRequestManager? = null
        private set

    private var uri: Uri? = null

    /**
     * Bound to this activity's lifecycle and placing its bar in navigation_tool; reset and refresh
     * show and hide it.
     */
    private val navigationController by lazy {
        NavigationController(
            lifecycle,
            containerId = R.id.navigation_tool,
        )
    }

    private val selectPathController by lazy {
        SelectPathController(lifecycle)
    }

    private val addFileLabelController by lazy {
        AddFileLabelController(lifecycle)
    }

    /**
     * The reload is posted to the layout's queue so it runs after this callback returns.
     */
    override fun onPermissionSuccess(granted: Boolean?) {
        super.onPermissionSuccess(granted)
        coordinatorLayout?.post {
            fragment?.onResumeLoadData()
        }
    }

    private fun setupFragment() {
        val intent = intent
        // Reuses a fragment already registered under the tag, for example after recreation,
        // instead of adding a second one; the cast fails if the tag holds another fragment type.
        fragment = (supportFragmentManager.findFragmentByTag("category_audio_tag")
            ?: CategoryAudioFragment()) as CategoryAudioFragment
        val bundle = Bundle()
        bundle.putString("URI", uri.toString())
        bundle.putString("SQL", sqlWhere)
        bundle.putInt("CATEGORY_TYPE", this.categoryType)
        bundle.putBoolean("IS_NEED_FILTER", needFilter)
        // Read here rather than in initViews so the values initViews writes into the intent for
        // card launches are picked up.
        this.tempSortType = IntentExtrasUtil.getIntExtra(intent, "TEMP_SORT_TYPE", -1)
        bundle.putInt("TEMP_SORT_TYPE", tempSortType)
        val tempSortDesc = IntentExtrasUtil.getIntExtra(intent, "TEMP_SORT_DESC", -1)
        // TEMP_SORT_DESC is stored only when present, while TEMP_SORT_TYPE is always stored, as -1
        // when missing.
        if (tempSortDesc != -1) {
            bundle.putInt("TEMP_SORT_DESC", tempSortDesc)
        }
        this.fragment?.apply {
            // Arguments are replaced on every call, including on a reused fragment.
            arguments = bundle
            supportFragmentManager.beginTransaction().let {
                it.replace(R.id.main_frame, this, "category_audio_tag")
                it.show(this)
                // Commits even after the activity state has been saved, at the cost of the
                // transaction being lost if that state is later restored.
                it.commitAllowingStateLoss()
            }
            setTitle(this@CategoryAudioActivity.title)
        }
    }

    /**
     * True while either the select-path dialog or the add-label dialog is shown.
     */
    override fun isPanelShowing(): Boolean {
        val selectPathDialogShow = selectPathController.isDialogShowing()
        return selectPathDialogShow || addFileLabelController.isDialogShowing(supportFragmentManager)
    }

    override fun onRefreshData() {
        fragment?.onResumeLoadData()
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        this.actionResultListener = actionActivityResultListener
    }

    override fun refreshCurrentPage(field: String?, value: String?) {
        fragment?.onResumeLoadData()
    }

    override fun showSelectPathDialog(count: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, count)
    }

    /**
     * Releases the select-path controller before passing the chosen mode and paths to the
     * fragment.
     */
    override fun onSelect(
        selectedModeType: Int,
        data: List<String>?,
    ) {
        selectPathController.onDestroy()
        fragment?.updateItems(selectedModeType, data)
    }

    /**
     * Yields null when the event is null or no fragment exists, otherwise the fragment's own
     * answer.
     */
    override fun handleDragEvent(dragEvent: DragEvent?): Boolean? {
        return dragEvent?.let {
            fragment?.handleDragEvent(it)
        }
    }

    fun showPermissionEmptyView() {
        fragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    override fun startObserve() {
        //no ops
    }

    /**
     * Shows the navigation bar and reapplies the bottom padding; refresh hides the bar again.
     */
    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(navPaddingBottom)
    }

    fun getSelectedItemList(): ArrayList<BaseFileBean>? {
        return fragment?.fragmentViewModel?.getSelectedItems()
    }

    fun onDragStart() {
        this.fragment?.updateDragBadge()
    }

    fun onReloadData() {
        fragment?.onResumeLoadData()
    }

    /**
     * The three checks are short-circuited in order, so the support and network checks run only
     * when ads may be shown.
     */
    override fun initAd() {
        val isSupportAudioAd = AdBase.shouldShowAd() &&
            AdRequestManager.isSupportAudioAd() &&
            DeviceStatusUtils.isNetworkAvailable(MyApplication.getContext())
        if (isSupportAudioAd) {
            audioAd = AdRequestManager(lifecycle)
        }
    }

    override fun refresh() {
        navigationController.hideNavigation(this)
    }

    override fun backToTop() {
        super.backToTop()
        fragment?.recyclerView?.resetScrollPosition()
    }

    /**
     * With a layout attached the exit uses the transition; without one it finishes directly.
     */
    fun finishOrSuper() {
        coordinatorLayout?.let {
            super.finishAfterTransition()
        } ?: run {
            // no layout was attached, just finish
            finish()
        }
    }

    override fun getLayoutResId(): Int = R.layout.category_audio_activity

    fun onDragEnd() {
        fragment?.updateDragBadge()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The fragment gets the first chance: the default back behaviour runs only if it is not a
     * BackPressHandler or its pressBack returns false.
     */
    override fun onBackPressed() {
        val backPressHandler = fragment as? BackPressHandler
        if (backPressHandler != null && backPressHandler.pressBack()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Always returns true, so the menu is shown even when no fragment exists.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        fragment?.onCreateOptionsMenu(menu, menuInflater)
        return true
    }

    /**
     * Undoes the receiver registered in initViews and releases the select-path controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
        selectPathController.onDestroy()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        return fragment?.onNavigationItemSelected(menuItem) ?: false
    }

    /**
     * The fragment's answer is used whenever a fragment exists; the superclass is asked only when
     * it is null.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return fragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        fragment?.onUIConfigChanged(configList)
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    override fun setNavigateItemAble(
        position: Boolean,
        clear: Boolean,
        enable: Boolean,
    ) {
        navigationController.setNavigateItemAble(position, clear)
    }

    fun openSelectPathDialog(path: String?) {
        selectPathController.openSelectPath(supportFragmentManager, path)
    }

    /**
     * Always null for this screen.
     */
    fun getCurrentPath(): String? = null

    /**
     * The receiver registered here is unregistered in onDestroy.
     */
    override fun initViews() {
        registerVmChangedReceiver(null)
        val intent = intent
        // Without an intent nothing can be configured, so the activity finishes before any field
        // or fragment is set.
        if (intent == null) {
            FileLogger.verboseWithTag("CategoryAudioActivity", "intent null")
            finish()
            return
        }
        uri = intent.data
        externalUri = IntentExtrasUtil.getStringExtra(intent, "EXTERNALURI")
        // Intent data takes precedence; for example, with no data and a non-null EXTERNALURI, uri
        // is parsed from that string and needFilter becomes false.
        if (uri == null && externalUri != null) {
            needFilter = false
            val externalUri = externalUri ?: return
            uri = Uri.parse(externalUri)
        } else {
            needFilter = true
        }

        sqlWhere = IntentExtrasUtil.getStringExtra(intent, "SQL")
        this.categoryType =
            IntentExtrasUtil.getIntExtra(
                intent,
                "CATEGORY_TYPE",
                -1,
            )
        // Card launches carry cardType instead; for example cardType "2" gives categoryType 2, and
        // text that is not a number makes toInt throw.
        if (this.categoryType == -1) {
            val cardType =
                IntentExtrasUtil.getStringExtra(
                    intent,
                    "cardType",
                )
            if (!cardType.isNullOrEmpty()) {
                this.categoryType = cardType.toInt()
                val appName =
                    IntentExtrasUtil.getStringExtra(
                        intent,
                        "sourceAppName",
                    )
                // The statistics event is reported only when a source app name is present.
                if (!appName.isNullOrEmpty()) {
                    StatisticsUtils.reportSimpleEvent(
                        MyApplication.getContext(),
                        "recent_file_card_click",
                    )
                }
                // Card launches force sort type 9 and descending flag 0 into the intent so
                // setupFragment forwards them to the fragment.
                intent.putExtra("TEMP_SORT_TYPE", 9)
                intent.putExtra("TEMP_SORT_DESC", 0)
            }
        }
        // Title precedence: a positive resource id, then the TITLE extra, then a default chosen by
        // category type.
        val titleResId = IntentExtrasUtil.getIntExtra(intent, "TITLE_RES_ID", -1)
        title =
            if (titleResId > 0) {
                getString(titleResId)
            } else {
                ""
            }
        if (title.isNullOrEmpty()) {
            title = IntentExtrasUtil.getStringExtra(intent, "TITLE")
        }

        if (title.isNullOrEmpty()) {
            title =
                if (this.categoryType == 2) {
                    MyApplication.getAppContext().getString(com.velvatra.common.R.string.string_audio)
                } else {
                    MyApplication.getAppContext().getString(com.velvatra.common.R.string.string_videos)
                }
        }

        // When neither the data nor EXTERNALURI supplied a URI, it is derived from the category
        // type.
        if (uri == null) {
            uri = UriHelper.getMediaUri(this.categoryType)
        }
        coordinatorLayout = findViewById(R.id.coordinator_layout)

        // Runs last because it packs the uri, sqlWhere, categoryType, needFilter and title set
        // above into the fragment's arguments.
        setupFragment()
    }

    companion object
}
