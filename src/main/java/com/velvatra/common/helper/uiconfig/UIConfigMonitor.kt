/*
 * Tracks window and display configuration for the app's activities and sends changes to registered
 * listeners in batches. Activities call attachActivity, which creates the shared model on first
 * use and counts attachments. The first attachment starts the zoom window observer, and a
 * lifecycle observer subscribes each activity to the model's status, orientation and screen size
 * values; the last destroy unregisters and resets everything. Each change is wrapped as a
 * FoldConfig and kept in a map keyed by its class, and the batch is delivered on the main thread
 * 100 ms after the first change of a burst. Screen size changes also drive the screenState machine
 * in changeScreenState, and modeChangedCallback fires when that state moves away from lastMode.
 */
package com.velvatra.common.helper.uiconfig

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.ArraySet
import android.util.Size
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.CardColorUtil
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.WindowUtils
import com.heytap.addon.zoomwindow.IOplusZoomWindowObserver
import com.heytap.addon.zoomwindow.OplusZoomWindowInfo
import com.oplus.flexiblewindow.FlexibleWindowManager
import screen.ScreenSizeInfo
import app.compat2.FeatureCompat
import app.compat2.HapticCompat
import app.fold.DarkThemeEvent
import app.fold.FoldConfig
import app.fold.LayoutDirectionEvent
import app.fold.OrientationEvent
import app.fold.ScreenFoldConfig
import app.fold.ScreenSizeEvent
import app.fold.ZoomWindowConfig
import java.util.Locale
import kotlin.LazyThreadSafetyMode

/**
 * A single process-wide instance, reached through the companion; its state is shared by every
 * attached activity.
 */
class UIConfigMonitor {
    companion object {
        /**
         * Synchronized lazy creation gives concurrent first callers the same instance. The JVM
         * getter is renamed so it does not clash with getInstance below.
         */
        @get:JvmName("instanceValue")
        val instance: UIConfigMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UIConfigMonitor()
        }

        /**
         * Static entry point for Java callers; it returns the same lazy singleton.
         */
        @JvmStatic
        fun getInstance(): UIConfigMonitor = instance

        /** The monitor under the name the add-file panel reads it by. */
        fun getConfig(): UIConfigMonitor = instance

        /** Tablets and foldables, where a panel opened by another app floats over it. */
        fun isPadOrFold(): Boolean = ModelUtils.isTablet() || instance.isFoldable(MyApplication.appContext)

        /**
         * Read once and cached; isZoomWindowShowing compares the zoom window's package with it.
         */
        private val packageName: String by lazy {
            PackageUtils.getCurrentPackageName()
        }

        /**
         * Used only for log text; an unknown value prints as its number.
         */
        fun modeName(mode: Int) = when (mode) {
            0 -> "default"
            1 -> "launch from small"
            2 -> "launch from large"
            3 -> "small screen to large"
            4 -> "large screen to small"
            else -> mode.toString()
        }

        /**
         * States: 0 default, 1/2 launched from small/large, 3 small to large, 4 large to small.
         * A new mode of 1 is the small window type.
         */
        fun changeScreenState(newMode: Int): Int {
            // From 0, the first mode picks 1 (if newMode is 1) or else 2, and records it in
            // lastMode. From a small state (1 or 4), any mode other than 1 goes to 3. From a large
            // state (2 or 3), mode 1 goes to 4. Every other case keeps the state. Example: 0 with
            // newMode 3 gives 2, then newMode 1 gives 4, then newMode 3 gives 3.
            with(instance) {
                val oldMode = screenState
                when (oldMode) {
                    0 -> {
                        screenState = if (newMode == 1) {
                            1
                        } else {
                            2
                        }
                        // Setting lastMode here means the first state never counts as a change for
                        // modeChangedCallback in notifyConfigChanged.
                        lastMode = screenState
                    }
                    1, 4 -> {
                        if (newMode != 1) {
                            screenState = 3
                        }
                    }
                    // A repeated large mode leaves 2 or 3 as it is, so a stream of large sizes
                    // does not move the state.
                    2, 3 -> {
                        if (newMode == 1) {
                            screenState = 4
                        }
                    }
                }
                Logger2.errorWithTag("UIConfigMonitor", "changeScreenState ${modeName(oldMode)} -> ${modeName(screenState)}")
                // Returns the state after the move; the caller gets the new value even when
                // nothing changed.
                return screenState
            }
        }

        fun currentScreenState() = instance.screenState

        /**
         * @return true:small, false:large
         */
        /**
         * Whether the window is small now (see isSmallModeState).
         */
        fun isCurrentSmallScreen(): Boolean = isSmallModeState()

        /**
         * 1 and 4 are the small states; 0, 2 and 3 count as large, so before any attach this
         * returns false.
         */
        fun isSmallModeState(): Boolean {
            val state = currentScreenState()
            return 4 == state || 1 == state
        }

        /**
         * whether the mode is small mode
         */
        fun isSmallScreen(context: Context): Boolean = WindowUtils.isSmallScreen(context)

        /** True when the changes move a layout: the fold state, the window size or the zoom window. */
        fun isRelevantChange(configs: Collection<*>): Boolean = configs.any {
            // Only these three kinds count; orientation, layout direction and dark theme events do
            // not.
            it is app.fold.ScreenFoldConfig || it is app.fold.ScreenSizeEvent || it is app.fold.ZoomWindowConfig
        }

        fun currentScreenWidth(): Int {
            // Zero when there is no model (before the first attach or after reset) or its value is
            // not set yet.
            return instance.uiConfigModel?.o()?.value?.width
                ?: 0
        }

        /** The window size class of the current UI config (SMALL until one is known). */
        fun getWindowType(): UIConfig.WindowType = currentWindowType()

        fun currentWindowType(): UIConfig.WindowType {
            // Falls back to SMALL when the model or its value is missing, so isLargeScreen is
            // false before attach.
            return instance.uiConfigModel?.m()?.value?.d()
                ?: UIConfig.WindowType.SMALL
        }

        fun getCurrentWindowType(): UIConfig.WindowType = currentWindowType()

        /**
         * The JVM getter is renamed so it does not clash with getWindowType above.
         */
        val windowType: UIConfig.WindowType
            @JvmName("windowTypeValue") get() = currentWindowType()

        /**
         * Exact match only; any other window type makes this false.
         */
        fun isLargeScreen(): Boolean = currentWindowType() == UIConfig.WindowType.LARGE

        fun isSmallScreen(): Boolean = currentWindowType() == UIConfig.WindowType.SMALL

        /** The window width in dp, 0 until an activity is attached. */
        fun getScreenWidth(): Int = currentScreenWidth()

        /**
         * Same value as getScreenWidth and getTotalWidth.
         */
        fun getWindowWidth(): Int = currentScreenWidth()

        fun getTotalWidth(): Int = currentScreenWidth()

        /** The screen state (see changeScreenState). */
        fun getScreenChangeState(): Int = currentScreenState()

        /**
         * Narrower than isRelevantChange: only a size event counts.
         */
        fun isScreenSizeChanged(configs: Collection<*>): Boolean = configs.any { it is ScreenSizeEvent }

        /** True when the fold state, the window size or the zoom window changed. */
        fun isScreenChanged(configs: Collection<*>): Boolean = isRelevantChange(configs)

        /**
         * Counts orientation and dark theme events as well, unlike isScreenChanged; layout
         * direction events count in neither.
         */
        fun isUiConfigChanged(configs: Collection<FoldConfig>): Boolean = containsWindowConfig(configs)

        fun isScreenConfigChanged(configs: Collection<FoldConfig>): Boolean = containsWindowConfig(configs)

        fun isZoomWindowShow(): Boolean = isZoomWindowShowing()

        /** Whether the app runs in a zoom (floating) window. */
        @JvmStatic
        fun isWindowMode(): Boolean = isZoomWindowShowing()

        /**
         * Asks the manager directly rather than reading the observer's cached info. Any exception
         * is logged and yields null.
         */
        fun zoomWindowInfo(): OplusZoomWindowInfo? {
            var zoomWindowInfo: OplusZoomWindowInfo? = null
            try {
                val zoomWindowManager = com.heytap.addon.zoomwindow.a_2.b()
                zoomWindowManager?.let {
                    val info = it.a()
                    // Info is discarded when its package is empty or belongs to another app.
                    if (info != null && info.zoomPkg.isNotEmpty() && info.zoomPkg == PackageUtils.getCurrentPackageName()) {
                        zoomWindowInfo = info
                    }
                }
            } catch (e: Exception) {
                Logger2.debugWithTag("UIConfigMonitor", "getZoomWindowState error: $e")
            }
            return zoomWindowInfo
        }

        /**
         * whether the mode is portrait in zoom window mode
         */
        fun isZoomWindowPortrait(): Boolean {
            // False when no info for this package was found.
            return zoomWindowInfo()?.c ?: false
        }

        /**
         * whether the mode is zoom window mode
         */
        @JvmStatic
        fun isZoomWindowShowing(): Boolean =
            instance.currentZoomWindowInfo()?.zoomPkg == packageName &&
                instance.currentZoomWindowInfo()?.c == true

        /**
         * Null when zoom windows are unsupported or no observer has info yet.
         */
        fun currentZoomPackage(): String? = instance.currentZoomWindowInfo()?.zoomPkg

        /**
         * whether to enable flx application
         */
        fun isFlexibleEnabled(): Boolean = instance.flexibleFlag

        /**
         * OS 12.0 (API 31) and above show the system drag shadow and build no item overlay.
         */
        @JvmStatic
        fun isOSEqualAndAbove120(): Boolean = AndroidVersionChecks.isAtLeastApi31()

        /**
         * Returns on the first match; an empty collection gives false.
         */
        fun containsWindowConfig(config: Collection<FoldConfig>): Boolean {
            config.forEach {
                if (
                    it is ScreenFoldConfig ||
                    it is ZoomWindowConfig ||
                    it is OrientationEvent ||
                    it is ScreenSizeEvent ||
                    it is DarkThemeEvent
                ) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Values as described in changeScreenState; reset returns it to 0.
     */
    var screenState = 0
    /**
     * The state last accounted for by modeChangedCallback. It is written only by the first move in
     * changeScreenState and by notifyConfigChanged, and reset leaves it.
     */
    var lastMode = 0
    /**
     * Set by monitorZoomWindow and cleared by reset; currentZoomWindowInfo reads info only when it
     * is a ZoomWindowObserver.
     */
    private var zoomWindowObserver: IOplusZoomWindowObserver? = null
    /**
     * Written by updateFlexibleFlag and read by isFlexibleEnabled; reset does not clear it.
     */
    private var flexibleFlag = false

    /**
     * Created from the first attached activity and dropped by reset; the private setter keeps that
     * lifecycle inside this class.
     */
    var uiConfigModel: com.garberex.responsiveui.config.a_2? = null
        private set

    /**
     * called when a screen size event finds the screen state changed
     */
    var modeChangedCallback: () -> Unit = {}

    /**
     * Number of attached activities not yet destroyed. The move from 0 to 1 sets up the zoom
     * observer and first state, and the move back to 0 tears everything down.
     */
    var attachCount = 0

    /**
     * One entry per config class, so a later change of the same kind replaces the earlier one
     * before dispatch; the map itself serves as the lock.
     */
    private val pendingConfigs = HashMap<Class<*>, FoldConfig>()

    /**
     * Lazy, so no Handler exists until the first post or reset.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    /**
     * Created once and reused, which lets hasCallbacks tell whether a dispatch is already queued.
     */
    private var notifyRunnable: Runnable? = null
    /**
     * Null until the first addListener, and again after reset.
     */
    private var listeners: ArraySet<UIConfigListener>? = null

    // support tracker all config changed
    private var currentLayoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
    /**
     * These two baselines are compared in parseConfigChange, so only a real change of direction or
     * dark style produces an event.
     */
    private var currentDarkThemeLevel = CardColorUtil.getDarkModeStyle()

    /**
     * Can be called from the main thread or the zoom observer's thread; queues the config and
     * makes sure exactly one delayed dispatch is pending.
     */
    private fun notifyConfigChanged(config: FoldConfig) {
        Logger2.debugWithTag("UIConfigMonitor", "notifyConfigChanged, $config")
        synchronized(pendingConfigs) {
            Logger2.debugWithTag("UIConfigMonitor", "notifyConfigChanged, put in: $config")
            pendingConfigs[config.javaClass] = config
        }

        // Any pending ScreenSizeEvent triggers the comparison, not only the one just added.
        // lastMode is updated so the callback fires once per state change. The zoom window
        // observer calls in on a binder thread, so the map is read under its lock.
        if (synchronized(pendingConfigs) { pendingConfigs.values.find { it is ScreenSizeEvent } } != null) {
            // Example: with state 1 and lastMode 1, a size that moves the state to 3 runs the
            // callback and sets lastMode to 3; a later size event that leaves the state at 3 does
            // nothing.
            if (currentScreenState() != lastMode){
                modeChangedCallback()
                lastMode = currentScreenState()
            }
        }

        // The first call creates the runnable. Later calls return early while it is still queued,
        // so a burst within 100 ms yields one dispatch holding the newest config of each kind.
        val runnable = notifyRunnable
        if (runnable == null) {
            notifyRunnable = Runnable { dispatchPendingConfigs() }
        } else {
            if(mainHandler.hasCallbacks(runnable)) {
                Logger2.debugWithTag("UIConfigMonitor", "notifyConfigChanged, ignore by callback exist")
                return
            }
        }
        Logger2.debugWithTag("UIConfigMonitor", "notifyConfigChanged, post runnable: $config")
        // The delay collects the burst; listeners always run on the main thread, whatever thread
        // called in.
        mainHandler.postDelayed(notifyRunnable!!, 100)
    }

    private fun dispatchPendingConfigs() {
        synchronized(pendingConfigs) {
            Logger2.debugWithTag(
                "UIConfigMonitor",
                "notifyConfigChanged, start notify, configSize=${pendingConfigs.size}"
            )
            // Nothing is sent when reset has already emptied the map.
            if (pendingConfigs.isNotEmpty()) {
                // Listeners receive the map's live values view, which is cleared once they all
                // return, so they must read it during the call.
                val configs = pendingConfigs.values
                // Listeners run while the lock is held, so a notifyConfigChanged on another thread
                // waits for them to finish.
                listeners?.forEach {
                    it.onUIConfigChanged(configs)
                }
                pendingConfigs.clear()
            }
        }
    }

    /**
     * Copies the new width into the application context's configuration so code reading that
     * context sees it. It then hands the configuration to the model and checks direction and dark
     * theme.
     */
    fun updateConfiguration(config: Configuration) {
        MyApplication.appContext.resources.configuration.screenWidthDp =
            config.screenWidthDp
        // Skipped before the first attach, though the direction and theme checks below still run.
        uiConfigModel?.s(config)
        parseConfigChange(config)
    }

    /**
     * Each check sends its own event; both can fire in one call and then join the same batch.
     */
    private fun parseConfigChange(configuration: Configuration) {
        val newLayoutDirection = configuration.layoutDirection
        if (currentLayoutDirection != newLayoutDirection) {
            currentLayoutDirection = newLayoutDirection
            Logger2.debugWithTag(
                "UIConfigMonitor",
                "parseConfigChange: layout direction changed=$newLayoutDirection"
            )
            notifyConfigChanged(LayoutDirectionEvent(newLayoutDirection))
        }

        // The dark style is read fresh from CardColorUtil, not from the configuration argument, so
        // a change made while paused is caught on resume.
        val newDarkModeStyle = CardColorUtil.getDarkModeStyle()
        if (currentDarkThemeLevel != newDarkModeStyle) {
            currentDarkThemeLevel = newDarkModeStyle
            Logger2.debugWithTag(
                "UIConfigMonitor",
                "parseConfigChange: dark theme level changed=$newDarkModeStyle"
            )
            notifyConfigChanged(DarkThemeEvent(newDarkModeStyle))
        }
    }

    fun updateFlexibleFlag(flag: Boolean) {
        flexibleFlag = flag
    }

    /**
     * Returns to the pre-attach state: screenState 0, no model, no listeners, no queued dispatch
     * and no pending configs. lastMode, flexibleFlag, attachCount and the direction and theme
     * baselines are kept.
     */
    fun reset() {
        screenState = 0
        uiConfigModel = null

        listeners?.clear()
        listeners = null

        // Only dropped here; unregistering is done by monitorZoomWindow(false), which onDestroy
        // calls just before.
        zoomWindowObserver = null
        // Removes every message posted through this handler, including a dispatch that is still
        // waiting.
        mainHandler.removeCallbacksAndMessages(null)
        pendingConfigs.clear()
    }

    fun removeListener(listener: UIConfigListener) {
        listeners?.remove(listener)
    }

    /**
     * ArraySet ignores a second add of the same listener.
     */
    fun addListener(listener: UIConfigListener) {
        if (listeners == null) {
            listeners = ArraySet()
        }
        listeners!!.add(listener)
    }

    /**
     * Each call adds one lifecycle observer and one to attachCount; both are undone when that
     * activity is destroyed.
     */
    fun attachActivity(activity: ComponentActivity) {
        Logger2.debugWithTag("UIConfigMonitor", "attachActivity, $activity")
        if (uiConfigModel == null) {
            // The first activity's model is reused for all later activities until reset.
            uiConfigModel = com.garberex.responsiveui.config.a_2.h(activity)
        }
        // Only the first live activity sets the initial state: a tablet layout passes 3 and any
        // other passes 1, so from state 0 this gives 2 or 1.
        if (attachCount == 0) {
            monitorZoomWindow()
            val width = uiConfigModel?.o()?.value?.width ?: 0
            uiConfigModel?.o()?.value?.height
            val mode = if (WindowUtils.isTabletLayout(activity)) 3 else 1
            Logger2.debugWithTag("UIConfigMonitor", "attachActivity width:$width mode:$mode")
            changeScreenState(mode)
        }
        attachCount++
        activity.lifecycle.addObserver(object : BaseLifeController {
            // Subscribes this activity to the model; the observers skip the value already held at
            // subscription.
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                observeUi(activity)
            }

            // Unsubscribes and drops the activity as a listener; the last destroy also unregisters
            // the zoom observer and resets the monitor.
            override fun onDestroy() {
                observeUi(activity, false)
                // An activity that implements the listener has to add itself; only the removal is
                // automatic here.
                if (activity is UIConfigListener) {
                    removeListener(activity)
                }
                attachCount--
                Logger2.debugWithTag("UIConfigMonitor", "attachActivity, attachCount=$attachCount")
                if (attachCount == 0) {
                    monitorZoomWindow(false)
                    reset()
                }
            }

            // Rechecks direction and theme, so changes made while the activity was in the
            // background still produce events.
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                val configuration = activity.resources.configuration
                parseConfigChange(configuration)
            }
        })
    }

    /**
     * Reads the observer's cached info without asking the manager. Null when zoom windows are
     * unsupported or no observer is registered.
     */
    fun currentZoomWindowInfo(): OplusZoomWindowInfo? {
        var zoomWindowInfo: OplusZoomWindowInfo? = null
        if (HapticCompat.isZoomWindowSupported()) {
            val mZoomWindowObserver =
                zoomWindowObserver as? ZoomWindowObserver
            mZoomWindowObserver?.also {
                zoomWindowInfo = it.zoomWindowState
            }
        }
        return zoomWindowInfo
    }

    /**
     * whether entire screen is portrait
     */
    fun isPortrait(context: Context): Boolean {
        // Rotation is a constant from 0 to 3 in quarter turns; even values (0 and 180 degrees)
        // count as portrait. Below API 30 there is no Context.display, so the result is always
        // portrait.
        val degrees =
            if (AndroidVersionChecks.isAtLeastApi30()) {
                context.display?.rotation ?: 0
            } else {
                0
            }
        return degrees % 2 == 0
    }

    /**
     * Returns the rotation constant itself rather than degrees, and 0 below API 30.
     */
    fun displayRotation(context: Context): Int {
        val degrees =
            if (AndroidVersionChecks.isAtLeastApi30()) {
                context.display?.rotation ?: 0
            } else {
                0
            }
        return degrees
    }

    /**
     * whether the activity is flexible
     */
    fun isFlexibleActivity(activity: ComponentActivity): Boolean {
        // Always false while the feature flag is off.
        if (FeatureCompat.isFlagUEnabled()) {
            return FlexibleWindowManager.isFlexibleActivitySuitable(activity.resources.configuration)
        }
        return false
    }

    /**
     * Does nothing in either direction without a model. Removal drops every observer this activity
     * registered on the three values.
     */
    fun observeUi(activity: ComponentActivity, observe: Boolean = true) {
        uiConfigModel?.apply {
            if (observe) {
                p().observe(
                    activity,
                    object : UIConfigObserver<UIConfig.Status>() {
                        override fun onValueChanged(value: UIConfig.Status) {
                            Logger2.debugWithTag("UIConfigMonitor", "uiConfig observe: $value")
                            notifyConfigChanged(ScreenFoldConfig(value))
                        }
                    },
                )

                n().observe(
                    activity,
                    object : UIConfigObserver<Int>() {
                        override fun onValueChanged(value: Int) {
                            Logger2.debugWithTag("UIConfigMonitor", "orientation observe: $value")
                            notifyConfigChanged(OrientationEvent(value))
                        }
                    },
                )

                o().observe(
                    activity,
                    object : UIConfigObserver<ScreenSizeInfo>() {
                        override fun onValueChanged(value: ScreenSizeInfo) {
                            // Size changes in an activity that suits the flexible window are
                            // dropped entirely, with no state change and no event.
                            val isFlexibleActivity = isFlexibleActivity(activity)
                            Logger2.debugWithTag("UIConfigMonitor",
                                "activity = $activity, isFlexibleActivity = $isFlexibleActivity")
                            if (isFlexibleActivity) {
                                Logger2.infoWithTag("UIConfigMonitor",
                                    "isFlexibleActivity, no need update ScreenSizeConfig")
                                return
                            }

                            val originalSize = Size(value.width, value.height)
                            val originalConfig = activity.resources.configuration
                            val configWidth = originalConfig.screenWidthDp
                            val configHeight = originalConfig.screenHeightDp

                            // The reported size is raised to the configuration's dp size where it
                            // is smaller, and on a phone the width is then capped at the
                            // configuration width. Example: configuration 411x891 and reported
                            // 400x900 give 411x900; a reported width of 600 on a phone becomes
                            // 411. The value is changed in place.
                            if (configWidth > value.width) {
                                value.width = configWidth
                            }
                            if (configHeight > value.height) {
                                value.height = configHeight
                            }
                            // when config.screenWidthDp < value.width < screenSizeDp, maybe window in large mode, not adjust
                            if (value.width > configWidth && !ModelUtils.isTablet()) {
                                value.width = configWidth
                            }

                            // The state is updated before the event is queued, so
                            // notifyConfigChanged compares the new state with lastMode.
                            val curMode = WindowUtils.getWindowTypeByDp(value.width, value.height)
                            changeScreenState(curMode)

                            Logger2.debugWithTag(
                                "UIConfigMonitor",
                                "uiScreenSize observe: $value " +
                                    "mode:$curMode UIScreenSize:$originalSize} $activity",
                            )

                            notifyConfigChanged(ScreenSizeEvent(value))
                        }
                    },
                )
            } else {
                // Removes all observers owned by this activity on each value, not only the ones
                // added above.
                p().removeObservers(activity)
                n().removeObservers(activity)
                o().removeObservers(activity)
            }
        }
    }

    /** A tablet held in portrait. */
    fun isPadPortrait(context: Context): Boolean = ModelUtils.isTablet() && isPortrait(context)

    /** A foldable device (see [isFoldable]). */
    fun isFoldDevice(context: Context): Boolean = isFoldable(context)

    /**
     * A foldable device reports the hinge-angle sensor.
     */
    fun isFoldable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)

    /**
     * 0 unfolded, 2 folded; a device that does not fold counts as folded (a plain phone screen).
     */
    fun getFoldState(context: Context): Int = if (!isFoldable(context) || isFolded()) 2 else 0

    /** A plain phone screen: a device that does not fold, or one folded shut. */
    fun isStandardScreen(): Boolean = getFoldState(MyApplication.appContext) == 2

    /**
     * Without a model or value this assumes folded, so getFoldState reports 2 before any attach.
     */
    fun isFolded(): Boolean {
        return uiConfigModel?.p()?.value?.let { it == UIConfig.Status.FOLD } ?: true
    }

    /**
     * registers or unregisters the zoom window observer
     * */
    fun monitorZoomWindow(enable: Boolean = true) {
        // Enabling registers only once; a second enable while an observer exists does nothing.
        // Disabling unregisters but leaves the field for reset to clear. Any Throwable is logged
        // and swallowed.
        if (HapticCompat.isZoomWindowSupported()) {
            try {
                val zoomWindowManager = com.heytap.addon.zoomwindow.a_2.b()
                zoomWindowManager?.also { zoomWindowManager ->
                    if (enable) {
                        if (zoomWindowObserver == null) {
                            zoomWindowObserver =
                                ZoomWindowObserver { config ->
                                    notifyConfigChanged(config)
                                }
                            // After registration the observer fetches the current info, so queries
                            // work before its first callback.
                            zoomWindowManager.c(zoomWindowObserver)
                            (zoomWindowObserver as ZoomWindowObserver).initZoomWindowInfo()
                        }
                    } else {
                        zoomWindowObserver?.also {
                            zoomWindowManager.d(it)
                        }
                    }
                }
            } catch (e: Throwable) {
                Logger2.debugWithTag("UIConfigMonitor", "monitorZoomWindow error: $e")
            }
        }
    }

    /**
     *  forwards zoom window show/hide changes as ZoomWindowConfig
     * */
    private class ZoomWindowObserver(
        private val mNotifyMethod: (FoldConfig) -> Unit
    ) : IOplusZoomWindowObserver.Stub() {
        /**
         * The last known info, read by currentZoomWindowInfo.
         */
        private var mZoomWindowInfo: OplusZoomWindowInfo? = null
        /**
         * Null until the first show, hide or died callback, so the first show or hide always
         * notifies; after that only a change of visibility does.
         */
        private var mPreZoomWindowState: Boolean? = null

        val zoomWindowState: OplusZoomWindowInfo?
            get() = mZoomWindowInfo

        /**
         * Unlike zoomWindowInfo in the companion, this keeps info for any package whose name is
         * not empty.
         */
        fun initZoomWindowInfo() {
            var zoomWindowInfo: OplusZoomWindowInfo? = null
            try {
                val zoomWindowManager = com.heytap.addon.zoomwindow.a_2.b()
                zoomWindowManager?.also {
                    val info = it.a()
                    if (info != null && info.zoomPkg.isNotEmpty()) {
                        zoomWindowInfo = info
                    }
                }
            } catch (e: Exception) {
                Logger2.debugWithTag("UIConfigMonitor", "ZoomWindowObserver init error: $e")
            }
            mZoomWindowInfo = zoomWindowInfo
            Logger2.debugWithTag(
                "UIConfigMonitor",
                "ZoomWindowObserver initZoomWindowInfo is $zoomWindowInfo"
            )
        }

        override fun onInputMethodChanged(visible: Boolean) {
            Logger2.debugWithTag("UIConfigMonitor", "onInputMethodChanged $visible")
        }

        /**
         * Clears the info and marks the window hidden without sending an event, so a hide that
         * follows sends nothing.
         */
        override fun onZoomWindowDied(pkg: String?) {
            Logger2.debugWithTag("UIConfigMonitor", "onZoomWindowDied, $pkg")
            mZoomWindowInfo = null
            mPreZoomWindowState = false
        }

        override fun onZoomWindowHide(info: OplusZoomWindowInfo?) {
            Logger2.debugWithTag("UIConfigMonitor", "onZoomWindowHide, $info")
            // Info is refetched from the manager. The argument only sets the second
            // ZoomWindowConfig value, which is true when the argument is null or its b is 0.
            mZoomWindowInfo = com.heytap.addon.zoomwindow.a_2.b()?.a()
            if (mPreZoomWindowState != false) {
                mNotifyMethod.invoke(
                    ZoomWindowConfig(false,
                        info == null || info.b == 0)
                )
            }
            mPreZoomWindowState = false
        }

        override fun onZoomWindowShow(info: OplusZoomWindowInfo?) {
            Logger2.debugWithTag("UIConfigMonitor", "onZoomWindowShow, $info")
            mZoomWindowInfo = info
            // A repeated show sends nothing; only the cached info is replaced.
            if (mPreZoomWindowState != true) {
                mNotifyMethod.invoke(
                    ZoomWindowConfig(true,
                        info == null || info.b == 0)
                )
            }
            mPreZoomWindowState = true
        }
    }

    /**
     * True when the global setting holds any value other than -1; a stored -1 reads the same as an
     * absent setting.
     */
    fun hasFoldingMode(context: Context): Boolean {
        return -1 != Settings.Global.getInt(context.contentResolver,
            "oplus_system_folding_mode",
            -1)
    }

    /**
     * -1 when the setting is absent.
     */
    fun foldingMode(context: Context): Int {
        return Settings.Global.getInt(context.contentResolver, "oplus_system_folding_mode", -1)
    }

    /**
     * skips the first delivered value and ignores null values
     */
    private abstract class UIConfigObserver<T> : Observer<T> {
        /**
         * LiveData hands an observer the current value on subscription. Skipping that first
         * delivery makes only later changes produce events, and null values are dropped.
         */
        private var isFirst = true
        override fun onChanged(value: T) {
            if (isFirst) {
                isFirst = false
            } else {
                value?.let { onValueChanged(it) }
            }
        }

        abstract fun onValueChanged(value: T)
    }

    /**
     * Called on the main thread with one batch per dispatch, holding at most one config per class.
     */
    interface UIConfigListener {
        fun onUIConfigChanged(configs: Collection<FoldConfig>)
    }
}
