/*
 * Base activity for the app's pages: onCreate runs a fixed order of overridable hooks (app init,
 * ad, layout, view model, views, status bar, data, observers), then registers receivers on the
 * application context for media mounts, drag badges, encrypted-file changes and drag-file changes,
 * which onDestroy unregisters. Each hook that forwards to another name (initObservers to
 * startObserve to startObserver) does nothing until a page overrides one of them. Permission
 * requests and activity results go through two launchers registered at construction, each with a
 * single stored callback. Fold and orientation events from UIConfigMonitor reapply
 * getOrientationMode, and the activity is its own coroutine scope on Dispatchers.Default,
 * cancelled in onDestroy.
 */
package com.velvatra.common.base

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import com.garberex.appcompat.sidenavigation.COUISideNavigationBar
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.base.edge.EdgeToEdgeActivity
import com.velvatra.common.controller.PermissionController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.dragselection.DefaultDropListener
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.AppPlatformController
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.StatusBarUtils
import app.compat2.BroadcastActions
import app.fold.FoldConfig
import app.fold.OrientationEvent
import app.fold.ScreenFoldConfig
import app.fold.ZoomWindowConfig
import app.thread.NamedRunnable
import app.thread.PriorityTask
import app.thumbnail2.ApplicationInfoLoader
import app.track.core.StatisticsReporter
import pagelifecycle.PageLifecycleHelper
import appinit.AppInitHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import java.util.function.Consumer
import kotlin.coroutines.CoroutineContext

abstract class BaseVMActivity : EdgeToEdgeActivity(),
    CoroutineScope,
    PermissionController.PermissionResultListener,
    PageLifecycleHelper.Listener,
    UIConfigMonitor.UIConfigListener {

    /**
     * Delegates to the private scope; CoroutineScope(Dispatchers.Default) adds its own Job, so the
     * cancel() in onDestroy ends every coroutine a page launched through this activity.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Created in onCreate; this activity forwards its onPause and onResume to it, each inside
     * try/catch so an exception there only logs.
     */
    private var pageLifecycleHelper: PageLifecycleHelper? = null

    /**
     * Created on first use by showPermissionGuide, checkGetInstalledAppsPermission or
     * checkAndRequestPermission, bound to this lifecycle, and set to null in onDestroy.
     */
    private var permissionController: PermissionController? = null

    var sideNavigationBar: COUISideNavigationBar? = null

    /**
     * Built on first access, which is onPermissionSuccess showing the disable dialog.
     */
    private val platformController by lazy {
        AppPlatformController(this)
    }

    /**
     * Holds only the latest caller's callback: a second launchPermission before the first result
     * arrives replaces it, and that result then goes to the second callback.
     */
    private var permissionCallback: Consumer<Boolean?>? = null

    private var activityResultCallback: Consumer<ActivityResult>? = null

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Starts at 1, the expanded state; nothing in this class changes it.
     */
    val navigationState: MutableLiveData<Int> = MutableLiveData(1)

    /** The side navigation state (1 expanded, 2 collapsed) as the pages read it. */
    fun getSideNavigationStatus(): MutableLiveData<Int> = navigationState

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * registration before the activity is started; the Boolean grant result goes to whatever
     * callback launchPermission stored last.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
        Logger2.debugWithTag(TAG, "request permission result:$result")
        permissionCallback?.accept(result)
    }

    /**
     * Same single-callback pattern for launching another activity and receiving its
     * ActivityResult.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {result ->
        Logger2.debugWithTag(TAG, "activity result:$result")
        activityResultCallback?.accept(result)
    }

    /**
     * Created on first access, which happens only in registerOTGReceiver or the onDestroy
     * unregister, both gated by isOtgReceiverEnabled.
     */
    private val mMountReceiver by lazy {
        MountReceiver(this)
    }

    /**
     * Built in onCreate, because registerCornerUpdateReceiver always runs there.
     */
    private val mCornerMarkReceiver by lazy {
        CornerMarkReceiver(this)
    }

    /**
     * Registered only when a page calls registerVmChangedReceiver; every received action reaches
     * onVmChangedReceived first, and the two skin-change actions then also reach onSkinChanged.
     */
    private val mVMChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger2.debugWithTag(TAG, "mVMChangedReceiver onReceive action = $action")
            onVmChangedReceived(action, intent)
            if ((ACTION_SKIN_CHANGED == action) || (BroadcastActions.skinChangedAction == action)) {
                onSkinChanged(action, intent)
            }
        }
    }

    /**
     * An encrypted-file-changed broadcast reloads the page through onRefreshData.
     */
    private val dragPrivateSafeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger2.debugWithTag(TAG, "dragPrivateSafeReceiver onReceive action = $action")
            if (SECURITY_ENCRYPTED_FILE_CHANGED == action) {
                onRefreshData()
            }
        }

    }

    /**
     * A broadcast whose DRAG_APP_PACKAGE extra equals this app's own package is ignored, so drags
     * started here do not refresh twice; a missing extra (null) differs from the package name and
     * still reaches onDragFileChanged.
     */
    private val dragFileChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            Logger2.debugWithTag(TAG, "dragFileChangeReceiver onReceive action = $action")
            if (ACTION_DRAG_FILE_CHANGED == action) {
                val dragApp = intent?.getStringExtra(DRAG_APP_PACKAGE)
                Logger2.debugWithTag(TAG, "dragFileChangeReceiver dragApp $dragApp")
                if (dragApp != MyApplication.getContext().packageName) {
                    intent?.let { onDragFileChanged(it) }
                }
            }
        }

    }

    /**
     * The page's layout. Pages give it as layoutId or getLayoutResId, build their views in
     * initView or initViews and attach observers in initObservers, startObserve or startObserver;
     * each hook falls through to the next name, so a page overrides whichever it uses.
     */
    protected open val layoutId: Int
        get() = getLayoutResId()

    /**
     * Defaults to 0, so a page must override layoutId or this method, since onCreate passes the
     * value straight to setContentView.
     */
    protected open fun getLayoutResId(): Int = 0

    /** Makes [toolbar], or else the layout's own toolbar where it has one, the action bar. */
    fun initToolbar(toolbar: androidx.appcompat.widget.Toolbar?) {
        // Falls back to the view with the shared toolbar id; if that view is missing or is not an
        // AppCompat Toolbar, the method returns without setting an action bar.
        val bar = toolbar ?: findViewById<View>(com.velvatra.common.IdResources.toolbar)
            as? androidx.appcompat.widget.Toolbar ?: return
        setSupportActionBar(bar)
    }

    /** Preview pages make their view model here, before their views are built. */
    protected open fun initViewModel() {}

    /** Preview pages load what they show here, each time the page resumes. */
    open fun loadPreviewData() {}

    protected open fun initView() = initViews()

    protected open fun initViews() {}

    /** Runs before the views are built, for pages that show an ad. */
    protected open fun initAd() {}

    /**
     * Runs after initView, so the style is applied once the layout exists.
     */
    protected open fun initStatusBar() {
        StatusBarUtils.setStatusBarStyle(this)
    }

    protected open fun initData() {}

    protected open fun initObservers() = startObserve()

    protected open fun startObserve() = startObserver()

    protected open fun startObserver() {}

    /**
     * Returning false makes onCreate skip AppInitHelper through initAppIfNeeded.
     */
    open fun needsAppInit(): Boolean = true

    /**
     * When false, onCreate does not attach DefaultDropListener to the decor view.
     */
    open fun isDropEnabled(): Boolean = true

    /**
     * Read twice, in onCreate to register the mount receiver and in onDestroy to unregister it, so
     * an override should return the same value both times.
     */
    open fun isOtgReceiverEnabled(): Boolean = true

    open fun getItemOffset(viewItemType: Int): Int {
        return 0
    }

    /**
     * MountReceiver calls this with the media action and the intent's data string; the base does
     * nothing.
     */
    open fun refreshCurrentPage(action: String? = null, dataString: String? = null) {}

    /**
     * Common reload target for both drag receivers, refreshData and onDragFileChanged; the base
     * only logs.
     */
    open fun onRefreshData() {
        Logger2.debugWithTag(TAG, "onRefreshData")
    }

    /** Pages whose list scrolls back to its start (for example after the layout changed) do it here. */
    open fun resetRecyclerView() {}

    /** Pages release what they hold beyond the base teardown here, from their onDestroy. */
    open fun releaseResources() {}

    /** Reloads the page, for example after a file operation or a drop. */
    open fun refreshData() {
        // Delegates, so a page that overrides only onRefreshData also gets file-operation and drop
        // refreshes.
        onRefreshData()
    }

    /** Called when a copy or move started from this page ends or is dismissed. */
    open fun onFileOperateFinished() {
        // Goes through refreshData, so an override of either refreshData or onRefreshData applies.
        refreshData()
    }

    /** Shown by an operation while it prepares; dismissLoadingDialog closes it. */
    var loadingDialog: Dialog? = null

    /**
     * Dismisses only a dialog that is still showing, and clears the field either way so a closed
     * dialog is not kept.
     */
    fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        loadingDialog = null
    }

    /**
     * The width in pixels that the page's content gets in a window of the given width type, or 0
     * when it is the whole screen width.
     */
    open fun getContentWidth(windowWidth: Int): Int = 0

    /**
     * The default reloads the whole page; pages override it to react to the particular intent.
     */
    open fun onDragFileChanged(intent: Intent) {
        onRefreshData()
    }

    /**
     * Interface callback forwarded to the overridable backToTop.
     */
    override fun onBackToTop() {
        backToTop()
    }

    open fun backToTop() {
        Logger2.debugWithTag(TAG, "backtoTop")
    }

    /**
     * The task carries the skin-change action as its tag, so while ThreadManager reports a task
     * with that tag, further broadcasts queue nothing; the task clears the ApplicationInfoLoader
     * cache off the main thread.
     */
    open fun onSkinChanged(action: String?, intent: Intent) {
        if (!ThreadManager.getInstance().hasTask(ACTION_SKIN_CHANGED)) {
            ThreadManager.getInstance().submitCancelable(SkinChangedTask())
        }
    }

    /**
     * Receives every action from mVMChangedReceiver, skin changes included, before onSkinChanged.
     */
    open fun onVmChangedReceived(action: String?, intent: Intent) {
    }

    /**
     * Forces portrait only on fixed-portrait products that are not tablets; otherwise null is
     * passed to DisplayUtils.updateUIOrientation. Read at registration and on each fold or
     * orientation event.
     */
    open fun getOrientationMode(): Int? {
        return if (FeatureUtils.isFixedPortraitProduct() && !ModelUtils.isTablet()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            null
        }
    }

    fun showPermissionGuide() {
        if (permissionController == null) {
            permissionController = PermissionController.Factory.create(lifecycle, this)
        }
        permissionController?.showSettingGuildDialog(this)

    }

    open fun onRefreshDataAfterFileOperation(operationMode: Int, operationFiles: List<Any>) {
        Logger2.infoWithTag(TAG, "onRefreshDataAfterFileOperation ")
    }

    /**
     * Does nothing until the privacy policy is agreed. The guide runs, with callback.onAction
     * fired first, when the controller's skip-prompt flag is false or forceShow is true; forceShow
     * true shows it even when the flag is set.
     */
    open fun checkGetInstalledAppsPermission(forceShow: Boolean = false, isMainShow: Boolean = false, callback: PermissionCallback? = null) {
        Logger2.debugWithTag(TAG, "checkGetInstalledAppsPermission forceShow $forceShow isMainShow $isMainShow")
        if(! PrivacyPolicyController.hasAgreePrivacy()) {
            return
        }
        if (permissionController == null) {
            permissionController = PermissionController.Factory.create(lifecycle, this)
        }
        Logger2.debugWithTag(TAG, "checkGetInstalledAppsPermission isDialogShow ${permissionController?.isSkipPromptFlag()}")
        if (permissionController == null || !permissionController!!.isSkipPromptFlag() || forceShow) {
            callback?.onAction()
            permissionController?.onGuideResult(this, isMainShow)
        }
    }

    /**
     * Posted from each onResume: if the controller is waiting for a grant, this call only clears
     * that flag and skips the check, so the following resume checks again.
     */
    open fun checkAndRequestPermission() {
        if (permissionController == null) {
            permissionController = PermissionController.Factory.create(lifecycle, this)
        }
        permissionController!!.run {
            val isWaitingGrant = isWaitingPermissionGrant()
            if (isWaitingGrant) {
                setWaitingPermissionGrant(false)
            } else {
                checkPermission(this@BaseVMActivity)
            }
        }
    }

    open fun isEdgeToEdgeEnable(): Boolean {
        return true
    }

    /**
     * Returns null when the layout has no coordinator_layout view or that view is not a ViewGroup;
     * onPermissionSuccess hands the result to the controller.
     */
    open fun findCoordinatorLayout(): ViewGroup? {
        return findViewById<View>(R.id.coordinator_layout) as? ViewGroup
    }

    /**
     * The callback is stored before launching, so the launcher's result reaches it.
     */
    fun launchPermission(permission: String, callback: Consumer<Boolean?>) {
        Logger2.debugWithTag(TAG, "launchPermission $permission")
        permissionCallback = callback
        permissionLauncher.launch(permission)
    }

    /**
     * Same rule as launchPermission: the callback stored last receives the result.
     */
    fun launchActivityForResult(intent: Intent, callback: Consumer<ActivityResult>) {
        activityResultCallback = callback
        activityLauncher.launch(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps the shared UIConfigMonitor in step with this activity's configuration.
        UIConfigMonitor.instance.updateConfiguration(newConfig)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is set, so the orientation mode is applied before the first views
        // are built.
        registerUIConfigMonitor()

        pageLifecycleHelper = PageLifecycleHelper(this).also { it.setListener(this) }
        StatusBarUtils.adaptNavigationBarForOS12(this)
        // App init and the ad hook come before setContentView; the view model is then made before
        // the views, and observers are attached last, after initData.
        initAppIfNeeded()
        initAd()
        setContentView(layoutId)
        initViewModel()
        initView()
        initStatusBar()
        initData()
        initObservers()
        // Receivers are registered on the application context only after every page hook has run.
        if (isOtgReceiverEnabled()) {
            registerOTGReceiver()
        }
        registerCornerUpdateReceiver()
        registerDragPrivateSafeReceiver()
        registerDragFileChangeReceiver()
        if (isDropEnabled()) {
            window.decorView.setOnDragListener(DefaultDropListener(this))
        }
        // Predictive back gestures are routed to onBackPressed, so pages handle back in one place.
        PredictiveBackUtils.registerActivityBackCallback(this) { onBackPressed() }
    }



    @CallSuper
    override fun onDestroy() {
        // Each unregister below is wrapped in try/catch or runCatching, so a receiver that was
        // never registered only logs.
        super.onDestroy()
        // Unregisters both launchers explicitly.
        permissionLauncher.unregister()
        activityLauncher.unregister()
        permissionController = null
        try {
            if (isOtgReceiverEnabled()) {
                MyApplication.getContext().unregisterReceiver(mMountReceiver)
            }
            // The CoroutineScope extension, ending every coroutine launched from this activity.
            cancel()
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, e.message)
        }
        kotlin.runCatching {
            MyApplication.getContext().unregisterReceiver(mCornerMarkReceiver)
        }.onFailure {
            Logger2.errorWithTag(TAG, "registerCornerUpdateReceiver onFailure")
        }
        unregisterDragPrivateSafeReceiver()
        unregisterDragFileChangeReceiver()
    }

    override fun onPause() {
        // Statistics record the pause before super.onPause, just as onResume records the resume
        // before super.onResume.
        StatisticsReporter.onPause(this)
        super.onPause()

        try {
            pageLifecycleHelper?.onPause()
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, e.message)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded to the controller, if one has been created, so requests it made get their
        // answer.
        permissionController?.onPermissionsResultReturn(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        StatisticsReporter.onResume(this)
        super.onResume()
        PCConnectAction.checkConnectState()


        try {
            pageLifecycleHelper?.onResume()
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, e.message)
        }
        // 检查并请求未完成的权限申请
        window.decorView.post { checkAndRequestPermission() }
        // Runs on every resume, not only the first.
        loadPreviewData()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        // Tells UIConfigMonitor whether the window is now in multi-window mode.
        UIConfigMonitor.instance.updateFlexibleFlag(isInMultiWindowMode)
    }

    /**
     * Attaches this activity and its listener to the shared monitor, then applies
     * getOrientationMode once; onUIConfigChanged reapplies it later.
     */
    open fun registerUIConfigMonitor() {
        val monitor = UIConfigMonitor.instance
        monitor.attachActivity(this)
        monitor.addListener(this)
        DisplayUtils.updateUIOrientation(this, getOrientationMode())
    }

    /**
     * Stops at the first fold or orientation config, so a zoom-window config later in the list is
     * not seen; a hidden zoom window earlier in the list still resets tablet orientation first.
     * For example, [hidden zoom, fold] resets and then updates, while [fold, hidden zoom] only
     * updates.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        for (config in configList) {
            if (config is ScreenFoldConfig || config is OrientationEvent) {
                DisplayUtils.updateUIOrientation(this@BaseVMActivity, getOrientationMode())
                break
            }
            if (config is ZoomWindowConfig && !config.getWindowShow()) {
                DisplayUtils.resetTabletOrientation(this@BaseVMActivity)
            }
        }
    }

    /**
     * Removes the controller's view from the coordinator layout (null if there is none) and then
     * shows the platform disable dialog.
     */
    override fun onPermissionSuccess(b: Boolean?) {
        permissionController?.removeViewFromGroup(findCoordinatorLayout())
        platformController.showDisableDialog(this)
    }

    /**
     * True only logs; false finishes the activity.
     */
    override fun onPermissionReject(b: Boolean) {
        if (b) {
            Logger2.debugWithTag(TAG, "onPermissionReject: permission always rejected")
        } else {
            Logger2.debugWithTag(TAG, "onPermissionReject: activity finished after permission reject")
            finish()
        }
    }

    private fun registerOTGReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED)
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT)
        // Media broadcasts carry a file URI, and a filter with actions but no data scheme would
        // not match intents that have data.
        intentFilter.addDataScheme("file")
        try {
            ActivityUtils.registerReceiverCompat(MyApplication.getContext(), mMountReceiver, intentFilter)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "registerOTGReceiver " + e.message)
        }
    }

    /**
     * Registered on the application context, not the activity, so onDestroy must unregister it; a
     * failure here only logs.
     */
    private fun registerCornerUpdateReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.oplus.view.DRAGBADGE")
        kotlin.runCatching {
            ActivityUtils.registerReceiverCompat(MyApplication.getContext(), mCornerMarkReceiver, filter)
        }.onFailure {
            Logger2.errorWithTag(TAG, "registerCornerUpdateReceiver onFailure")
        }
    }

    private fun registerDragPrivateSafeReceiver() {
        val filter = IntentFilter()
        filter.addAction(SECURITY_ENCRYPTED_FILE_CHANGED)
        try {
            ActivityUtils.registerReceiverCompat(MyApplication.getContext(), dragPrivateSafeReceiver, filter)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "registerDragPrivateSafeReceiver " + e.message)
        }
    }

    /**
     * On API 33 and later it registers directly with the protect permission and RECEIVER_EXPORTED,
     * so only senders holding that permission are delivered; older versions go through
     * registerReceiverCompat with no permission.
     */
    private fun registerDragFileChangeReceiver() {
        val filter = IntentFilter()
        filter.addAction(ACTION_DRAG_FILE_CHANGED)
        kotlin.runCatching {
            if (AndroidVersion.isAtLeastApi33Sdk()) {
                MyApplication.getContext().registerReceiver(dragFileChangeReceiver, filter,
                    BROADCAST_SEND_PROTECT_PERMISSION, null, Context.RECEIVER_EXPORTED)
            } else {
                ActivityUtils.registerReceiverCompat(MyApplication.getContext(), dragFileChangeReceiver, filter)
            }
        }.onFailure {
            Logger2.errorWithTag(TAG, "registerDragFileChangeReceiver $it")
        }

    }

    private fun unregisterDragPrivateSafeReceiver() {
        try {
            MyApplication.getContext().unregisterReceiver(dragPrivateSafeReceiver)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "unregisterDragPrivateSafeReceiver " + e.message)
        }
    }

    private fun unregisterDragFileChangeReceiver() {
        kotlin.runCatching {
            MyApplication.getContext().unregisterReceiver(dragFileChangeReceiver)
        }.onFailure {
            Logger2.errorWithTag(TAG, "registerDragFileChangeReceiver $it")
        }
    }



    /**
     * 注册换肤广播及调用方传入的其他广播
     */
    fun registerVmChangedReceiver(intentActions: Array<String>?) {
        // Both skin actions are always included; caller actions are appended, and a null array
        // adds none. onDestroy does not unregister this receiver, so a page must call
        // unregisterVmChangedReceiver itself.
        val filter = IntentFilter()
        filter.addAction(BroadcastActions.skinChangedAction)
        filter.addAction(ACTION_SKIN_CHANGED)
        if (intentActions != null) {
            for (action in intentActions) {
                filter.addAction(action)
            }
        }
        try {
            ActivityUtils.registerReceiverCompat(MyApplication.getContext(), mVMChangedReceiver, filter)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "registerVmChangedReceiver " + e.message)
        }
    }

    /**
     * Catches the exception that unregisterReceiver throws for a receiver that is not registered,
     * so calling this without a prior register only logs.
     */
    fun unregisterVmChangedReceiver() {
        try {
            MyApplication.getContext().unregisterReceiver(mVMChangedReceiver)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "unregisterVmChangedReceiver " + e.message)
        }
    }

    fun initAppIfNeeded() {
        if (needsAppInit()) {
            AppInitHelper.getInstance().init(this)
        }
    }

    /**
     * Fired by checkGetInstalledAppsPermission just before the guide is shown.
     */
    interface PermissionCallback {
        fun onAction()
    }

    /**
     * The default acts only when the implementer is itself a BaseVMActivity; for any other
     * implementer it does nothing.
     */
    interface ActivityCallback {
        /** Storage access is missing on R and later: the activity shows the guide to grant it. */
        fun onStoragePermissionRequired() {
            (this as? BaseVMActivity)?.showPermissionGuide()
        }
    }

    /**
     * Named and tagged with the skin-change action, which is the tag onSkinChanged checks with
     * hasTask before submitting another.
     */
    class SkinChangedTask : PriorityTask(
        NamedRunnable(
            {
                ApplicationInfoLoader.getInstance().clearAllCache()
            },
            ACTION_SKIN_CHANGED
        ),
        null,
        null
    ) {
        override val priority: ThreadPriority
            get() = ThreadPriority.BACKGROUND

        override val threadType: ThreadType
            get() = ThreadType.NORMAL_THREAD

        override val tag: String
            get() = ACTION_SKIN_CHANGED
    }

    companion object {
        private const val TAG = "BaseVMActivity"
        private const val ACTION_SKIN_CHANGED = "android.intent.action.SKIN_CHANGED"
        private const val SECURITY_ENCRYPTED_FILE_CHANGED = "com.oplus.encryption.action.ENCRYPT_FILE_CHANGED"
        private const val ACTION_DRAG_FILE_CHANGED = "oplus.intent.action.ACTION_DRAG_FILE_CHANGED"
        private const val DRAG_APP_PACKAGE = "DRAG_APP_PACKAGE"
        private const val BROADCAST_SEND_PROTECT_PERMISSION = "com.oplus.permission.safe.PROTECT"
    }
}
