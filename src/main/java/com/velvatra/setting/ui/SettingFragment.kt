/*
 * Builds the settings screen from a preference XML resource, removes the app bar the base class
 * inflates, and connects each entry either to a switch handler or to a screen launcher.
 * onCreateView loads the preferences and then runs the init methods. Each init method looks up one
 * entry by key, sets its visibility from build or helper checks, and keeps a reference to it if it
 * is a switch. Every switch toggle arrives at onPreferenceChange, which writes the inverse value
 * to storage, flips the switch, updates a shared flag in FileVisibility, EncryptBoxPolicy or
 * AndroidDataHelper, and may report an event. onResume reads those shared flags back. The feedback
 * entry shows a consent dialog until its listener records acceptance.
 */
package com.velvatra.setting.ui

import app.callbacks.EnabledChangeListener
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog as c_2
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.preference.k_2
import com.garberex.appcompat.statement.a_2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.EncryptBoxPolicy
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.setting.ui.about.SettingAboutActivity
import com.velvatra.setting.ui.function.SettingFunctionActivity
import com.velvatra.setting.ui.privacy.SettingPrivacyActivity
import com.velvatra.setting.ui.privacy.personal.PersonalListActivity
import app.compat2.FeatureCompat
import app.compat2.PropertyCompat
import feedback.FeedbackEntryPoint
import app.ui.resources.SettingStringIds

/**
 * Settings screen of the file manager
 */
class SettingFragment : k_2(), Preference.OnPreferenceChangeListener {

    /**
     * Keys starting with setting_pref_ must match the keys in the preference XML, because
     * findPreference looks entries up by them. PREF_SHOW_* and FEED_BACK_DIALOG_MODE are keys into
     * PreferenceUtils storage instead.
     */
    companion object {
        const val TAG = "SettingFragment"
        const val HIDDEN_FILES_PREFERENCE = "setting_pref_hidden_files"
        const val RECENT_CAMERA_SCREENSHOT_PREFERENCE = "setting_pref_recent_camera_screenshot"
        const val ADVERT_SERVICE_SWITCH_PREFERENCE = "setting_pref_advert_service_switch"
        const val APP_VERSION_PREFERENCE = "setting_pref_app_version"
        const val ABOUT_PREFERENCE = "setting_pref_about"
        const val HELP_FEEDBACK_PREFERENCE = "setting_pref_help_feedback"
        const val PERSONAL_DATA_PREFERENCE = "setting_pref_data_list"
        const val FILE_OPEN_MODE_PREFERENCE = "setting_pref_file_open_mode"
        const val PRIVACY_PREFERENCE = "setting_pref_privacy"
        const val PREF_SHOW_HIDDEN_FILES = "need_show_hidden_files"
        const val PREF_SHOW_RECENT_CAMERA_SCREENSHOT = "need_show_recent_camera_screenshot"
        private const val FEED_BACK_DIALOG_MODE = "feed_back_function_show"
        private const val FUNCTION_PREFERENCE = "setting_pref_function"
        private const val ENCRYPT_BOX_PREFERENCE = "setting_pref_encrypt_box_switch"
        private const val ANDROID_DATA_PREFERENCE = "setting_pref_android_data"
    }

    /**
     * These stay null when the key is missing, when the entry is not a COUISwitchPreference, or
     * when its init guard fails. Every later use goes through ?. or ?: so a null reference turns
     * that switch's handling into a no-op.
     */
    private var hiddenFilesPreference: COUISwitchPreference? = null
    private var encryptBoxPreference: COUISwitchPreference? = null
    private var androidDataPreference: COUISwitchPreference? = null
    private var recentCameraPreference: COUISwitchPreference? = null

    private var advertServicePreference: COUISwitchPreference? = null
    /**
     * Resolved through Injector on first read and possibly null; each read falls back with ?: or
     * ?. so a missing factory never throws here.
     */
    private val advertApi by lazy { Injector.injectFactory<EnabledChangeListener>() }

    /**
     * Kept so onDestroy can dismiss a dialog that is still showing when the fragment is destroyed.
     */
    private var dialog: c_2? = null
    private var feedbackDialog: FeedbackDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base view is cast to ViewGroup so its app bar child can be removed; a root that is
        // not a ViewGroup would throw ClassCastException here.
        val root = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        // remove default toolbar of preference
        root.removeView(root.findViewById(IdResources.appbar_layout))
        // Preferences must be loaded before initPreferences, because every init method finds its
        // entry with findPreference and skips silently when the result is null.
        addPreferencesFromResource(getPreferenceResId())
        initPreferences()
        return root
    }


    /**
     * Provides the preference xml resource id
     */
    private fun getPreferenceResId(): Int {
        return SettingStringIds.filemanager_settings
    }

    /**
     * Each init method configures only its own key, so the calls do not depend on each other. They
     * run on every onCreateView, so a recreated view replaces the stored switch references with
     * the new preference objects.
     */
    private fun initPreferences() {
        initHiddenFilesPreference()
        initRecentCameraPreference()
        initEncryptBoxPreference()
        initAndroidDataPreference()
        initAppVersion()
        initAboutPreference()
        initDataListPreference()
        initFeedBackPreference()
        initFunctionPreference()
        initFileOpenModePreference()
        initPrivacyPreference()
        initAdvertServiceSwitch()
    }


    /**
     * Each dialog is dismissed only if it is still showing, so neither one outlives the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        feedbackDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        feedbackDialog = null
    }

    /**
     * Switch states are read again from the shared helpers each time the screen resumes, because
     * other screens can change them. The recent camera switch shows the inverse of
     * isRecentCameraScreenshot, so a null flag shows as checked. A null android data answer also
     * shows as checked.
     */
    override fun onResume() {
        super.onResume()
        hiddenFilesPreference?.setChecked(FileVisibility.isShowHiddenFiles())
        recentCameraPreference?.setChecked(FileVisibility.isRecentCameraScreenshot != true)
        encryptBoxPreference?.setChecked(EncryptBoxPolicy.isNeedShowEncryptBox())
        androidDataPreference?.setChecked(AndroidDataHelper.isAndroidDataAccessAllowed() ?: true)
    }

    private fun initFunctionPreference() {
        (findPreference<Preference>(FUNCTION_PREFERENCE) as? COUIJumpPreference)?.apply {
            setVisible(!FeatureCompat.isExportVersion())
            // The click listener is attached only when isVisible is true, and isVisible is checked after setVisible
            // has received the build flag.
            if (isVisible) {
                setOnPreferenceClickListener { preference: Preference ->
                    onFunctionClick(preference)
                }
            }
        }
    }

    /**
     * Returns true to mark the click as handled. When the fragment is detached, activity is null
     * and nothing starts.
     */
    private fun onFunctionClick(preference: Preference): Boolean {
        activity?.let { SettingFunctionActivity.start(it) }
        return true
    }

    private fun initPrivacyPreference() {
        (findPreference<Preference>(PRIVACY_PREFERENCE) as? COUIJumpPreference)?.apply {
            setOnPreferenceClickListener { preference: Preference ->
                onPrivacyClick(preference)
            }
        }
    }

    private fun onPrivacyClick(preference: Preference): Boolean {
        activity?.let { SettingPrivacyActivity.start(it) }
        return true
    }

    private fun initAboutPreference() {
        (findPreference<Preference>(ABOUT_PREFERENCE) as? COUIJumpPreference)?.apply {
            setOnPreferenceClickListener { preference: Preference ->
                onAboutClick(preference)
            }
        }
    }

    /**
     * Unlike the other launchers, this one passes activity even when it is null and leaves that
     * case to SettingAboutActivity.start.
     */
    private fun onAboutClick(preference: Preference): Boolean {
        SettingAboutActivity.start(activity)
        return true
    }

    private fun initFeedBackPreference() {
        val entryPoint = Injector.injectFactory<FeedbackEntryPoint>()
        (findPreference<Preference>(HELP_FEEDBACK_PREFERENCE) as? COUIJumpPreference)?.apply {
            // The injected entry point may be null, and setVisible gets that fact. The same instance is
            // captured for every later click.
            setVisible(entryPoint != null)
            if (isVisible) {
                setOnPreferenceClickListener { preference: Preference ->
                    onFeedbackClick(preference, entryPoint)
                }
            }
        }
    }

    private fun onFeedbackClick(
        preference: Preference, entryPoint: FeedbackEntryPoint?
    ): Boolean {
        activity?.let {
            // With the default false, the first tap shows the consent dialog. After the listener's
            // b() stores true, later taps open feedback directly. A null entryPoint makes both
            // paths a no-op.
            if (!PreferenceUtils.getBoolean(key = FEED_BACK_DIALOG_MODE, default = false)) {
                entryPoint?.let { it1 -> showFeedbackDialog(it1) }
            } else {
                entryPoint?.openFeedback(it)
            }
        }


        return true
    }

    private fun showFeedbackDialog(entryPoint: FeedbackEntryPoint) {
        // Returns without showing anything when the fragment has no activity, because the dialog
        // and the policy text both need it.
        val activity = activity ?: return

        val dialog = FeedbackDialog(activity)
        // Stored before show so onDestroy can dismiss it if the fragment is destroyed while it is
        // open.
        feedbackDialog = dialog
        dialog.H2(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.v1()
        dialog.Y4(resources.getString(FileManagerStringIds.third_app_search_dialog_title))
        dialog.W4(
            PrivacyPolicyUtils.getPolicySpannable(
                activity,
                FileManagerStringIds.agree_protection_tips_for_feedback_network
            )
        )
        dialog.R4(resources.getString(FileManagerStringIds.basic_function_ok))
        dialog.S4(resources.getString(FileManagerStringIds.dialog_cancel))
        // The listener holds the dialog, the entry point and the activity, so its callbacks can
        // dismiss, record acceptance and open feedback without calling back into the fragment.
        dialog.U4(FeedbackDialogListener(dialog, entryPoint, activity))
        // Key events are routed to handleDialogKey, which closes the dialog through
        // FeedbackDialog.onBackPressed.
        dialog.setOnKeyListener { di, i, event -> handleDialogKey(dialog, di, i, event) }
        PredictiveBackUtils.registerDialogBackCallback(dialog)
        PrivacyPolicyUtils.setupDialogWindow(activity, dialog, false)
        dialog.show()
    }

    private fun handleDialogKey(
        dialog: FeedbackDialog,
        di: DialogInterface?,
        i: Int,
        event: KeyEvent?,
    ): Boolean {
        Logger2.d(
            TAG, "onKey keyCode:$i event:$event"

        )
        var result = false
        // Only the release of BACK is consumed. For example, BACK with ACTION_DOWN returns false
        // and goes to default handling; the same key with ACTION_UP then calls onBackPressed,
        // which dismisses the dialog, and returns true.
        if (i == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            dialog.onBackPressed()
            result = true
        }
        return result
    }

    private fun initAndroidDataPreference() {
        // This switch exists only on export builds. setVisible gets true only when all three helper checks
        // pass. The initial value defaults to true when the helper returns null.
        if (FeatureCompat.isExportVersion()) {
            // The reference is assigned only on export builds, so on other builds onResume and
            // onPreferenceChange skip this switch through their null checks.
            androidDataPreference = (findPreference<Preference>(ANDROID_DATA_PREFERENCE) as? COUISwitchPreference)?.apply {
                onPreferenceChangeListener = this@SettingFragment
                val androidDataHelper = AndroidDataHelper
                val isVisible = androidDataHelper.isDataAccessEnabled()
                        && androidDataHelper.isDefaultAllowed()
                        && AndroidDataHelper.isAndroidDataViewSupported()
                setVisible(isVisible)
                val isSwitchOn = androidDataHelper.isAndroidDataAccessAllowed() ?: true
                this.setChecked(isSwitchOn)
            }
        }
    }


    /**
     * Visibility follows the build flag, but the click listener is attached in every case, unlike
     * initFunctionPreference.
     */
    private fun initDataListPreference() {
        (findPreference<Preference>(PERSONAL_DATA_PREFERENCE) as? COUIJumpPreference)?.apply {
            setVisible(!FeatureCompat.isExportVersion())
            setOnPreferenceClickListener { preference: Preference ->
                onPersonalDataClick(preference)
            }
        }
    }

    private fun onPersonalDataClick(preference: Preference): Boolean {
        activity?.let {
            PersonalListActivity.start(it)
        }
        return true
    }


    private fun initAdvertServiceSwitch() {
        // Only logging happens here. A null advertApi logs true for cloudSwitch and false for
        // show, because the two reads use different fallbacks.
        if (PropertyCompat.isSupportedVersion) {
            val cloudSwitch = advertApi?.enabled ?: true
            Logger2.d(
                TAG,
                "initAdvertServiceSwitch cloud switch:$cloudSwitch"
            )
            val show = advertApi?.enabled ?: false
            Logger2.d(
                TAG,
                "initAdvertServiceSwitch show:$show"
            )

        } else {
            Logger2.w(
                TAG,
                "initAdvertServiceSwitch is not in eu region"
            )
        }
    }

    private fun initAppVersion() {
        (findPreference<Preference>(APP_VERSION_PREFERENCE) as? COUIPreference)?.let {
            // getPackageInfo throws when the package cannot be found. Any exception clears the
            // summary and returns from initAppVersion, so the later setSummary is skipped.
            val version = try {
                val context = MyApplication.getContext()
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                Logger2.w(
                    TAG,
                    "initAppVersion: ${e.message}"
                )
                it.setSummary("")
                return
            }
            it.setSummary(version)
        }
    }

    private fun initHiddenFilesPreference() {
        // The fragment becomes the change listener, so toggles of this key reach
        // onPreferenceChange.
        hiddenFilesPreference = (findPreference<Preference>(HIDDEN_FILES_PREFERENCE) as? COUISwitchPreference)?.apply {
            onPreferenceChangeListener = this@SettingFragment
        }
    }

    private fun initEncryptBoxPreference() {
        // Nothing is set up unless this is an export build with encryption enabled. On AOSP builds
        // setVisible gets whether the named package is installed; otherwise it gets true.
        if (FeatureCompat.isExportVersion() && EncryptBoxPolicy.isEncryptEnabled(KtAppUtils.isBetaVersion())) {
            encryptBoxPreference = (findPreference<Preference>(ENCRYPT_BOX_PREFERENCE) as? COUISwitchPreference)?.apply {
                if (FeatureCompat.isAosp()) {
                    val isPackageInstalled =
                        PackageUtils.isPackageInstalled(MyApplication.getContext(), "com.oplus.encryption")
                    setVisible(isPackageInstalled)
                } else {
                    setVisible(true)
                }
                onPreferenceChangeListener = this@SettingFragment
            }
        }
    }

    private fun initRecentCameraPreference() {
        recentCameraPreference = (findPreference<Preference>(RECENT_CAMERA_SCREENSHOT_PREFERENCE) as? COUISwitchPreference)?.apply {
            onPreferenceChangeListener = this@SettingFragment
        }
    }

    private fun initFileOpenModePreference() {
        // The file open mode entry is passed setVisible(true) only on builds that are not export builds.
        val showFileOpenMode = !FeatureCompat.isExportVersion()
        Logger2.d(
            "SettingFragment",
            "initFileOpenMode -> showFileOpenMode = $showFileOpenMode"
        )
        (findPreference<Preference>(FILE_OPEN_MODE_PREFERENCE) as? COUIJumpPreference)?.apply {
            setVisible(showFileOpenMode)
            setOnPreferenceClickListener { preference: Preference ->
                onFileOpenModeClick(preference)
            }
        }
    }

    /**
     * Opens the system default-app list and then records the click. The tracking call runs even if
     * the start failed, because startFileOpenModeActivity catches its own errors.
     */
    private fun onFileOpenModeClick(preference: Preference): Boolean {
        startFileOpenModeActivity(activity)
        logFileOpenModeClick()
        return true
    }

    /**
     * Each branch reads the current value with isChecked, then writes and applies the inverse itself. If
     * the preference field is null, the branch returns true without changes. Unmatched keys also
     * return true.
     */
    override fun onPreferenceChange(preference: Preference, o: Any?): Boolean {
        when (preference.key) {
            HIDDEN_FILES_PREFERENCE -> {
                // Example: with the switch on (state true), false is stored under
                // need_show_hidden_files, the switch is unchecked, FileVisibility.showHiddenFiles
                // becomes false, and the event reports off.
                val state = hiddenFilesPreference?.isChecked ?: return true
                PreferenceUtils.putValue(key = PREF_SHOW_HIDDEN_FILES, value = !state)
                hiddenFilesPreference?.setChecked(!state)
                FileVisibility.showHiddenFiles = hiddenFilesPreference?.isChecked == true
                if (hiddenFilesPreference?.isChecked == true) {
                    TrackingUtils.reportMapEvent(
                        MyApplication.getContext(),
                        "hidden_files",
                        mapOf("hidden_files" to "on"))
                } else {
                    TrackingUtils.reportMapEvent(
                        MyApplication.getContext(),
                        "hidden_files",
                        mapOf("hidden_files" to "off")
                    )
                }
            }
            RECENT_CAMERA_SCREENSHOT_PREFERENCE -> {
                val state = recentCameraPreference?.isChecked ?: return true
                // the stored flag is the inverse of the new switch state
                PreferenceUtils.putValue(key = PREF_SHOW_RECENT_CAMERA_SCREENSHOT, value = state)
                // Example: with the switch on (state true), true is stored, the switch is
                // unchecked, and isRecentCameraScreenshot becomes true, so the flag ends opposite
                // the switch. suppressNext is then raised and the event reports state 0.
                recentCameraPreference?.setChecked(!state)
                FileVisibility.isRecentCameraScreenshot = recentCameraPreference?.isChecked != true
                FileVisibility.suppressNext = true
                TrackingUtils.reportMapEvent(
                    MyApplication.getContext(), "pad_show_recent_camera_event",
                    mapOf("state" to if (recentCameraPreference?.isChecked == true) "1" else "0")
                )
            }

            ENCRYPT_BOX_PREFERENCE -> {
                val state = encryptBoxPreference?.isChecked ?: return true
                // The storage key is written as a literal here. EncryptBoxPolicy also receives the
                // new state, which onResume reads back through isNeedShowEncryptBox.
                PreferenceUtils.putValue(key = "need_show_encrypt_box", value = !state)
                encryptBoxPreference?.setChecked(!state)
                EncryptBoxPolicy.setNeedShowEncryptBox(encryptBoxPreference?.isChecked == true)
                if (encryptBoxPreference?.isChecked == true) {
                    TrackingUtils.reportMapEvent(
                        MyApplication.getContext(),
                        "need_show_encrypt_box",
                        mapOf("need_show_encrypt_box" to "on"))
                } else {
                    TrackingUtils.reportMapEvent(
                        MyApplication.getContext(),
                        "need_show_encrypt_box",
                        mapOf("need_show_encrypt_box" to "off"))
                }
            }

            ANDROID_DATA_PREFERENCE -> {
                val state = androidDataPreference?.isChecked ?: return true
                // Unlike the other branches, setChecked runs before the value is stored, so the stored
                // value is read back with isChecked instead of being computed from state.
                androidDataPreference?.setChecked(!state)
                PreferenceUtils.putValue(
                    key = "pref_android_data_access",
                    value = androidDataPreference?.isChecked == true
                )
                // The helper receives the same value that was stored. onResume later reads it back
                // through isAndroidDataAccessAllowed and treats null as on.
                AndroidDataHelper.setAndroidDataAccessAllowed(androidDataPreference?.isChecked == true)
            }

            ADVERT_SERVICE_SWITCH_PREFERENCE -> {
                val state = advertServicePreference?.isChecked ?: return true
                advertServicePreference?.setChecked(!state)
                // The injected listener's enabled flag receives the new state, and the statistics
                // report reads that state back from the switch.
                advertApi?.enabled = !state
                OptimizeStatisticsUtil.reportAdSwitch(advertServicePreference?.isChecked == true)
            }
        }
        return true
    }

    override fun getTitle(): String {
        // Falls back to an empty string when the fragment is detached or the activity has no
        // title.
        return activity?.title?.toString() ?: ""
    }

    /**
     * Starts the system DefaultAppListActivity
     */
    private fun startFileOpenModeActivity(preferenceActivity: Activity?) {
        Logger2.d(
            TAG,
            "startFileOpenModeActivity"
        )
        try {
            // The activity is addressed by explicit package and class name, so the start works
            // only where that component exists. Any failure, including ActivityNotFoundException,
            // is logged and swallowed.
            val intent = Intent()
            intent.setClassName(
                "com.android.permissioncontroller",
                "com.oplusos.permissioncontroller.role.ui.DefaultAppListActivity"
            )
            // NEW_TASK opens the system screen in its own task. A null activity makes the start a
            // no-op.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            preferenceActivity?.startActivity(intent)
        } catch (e: Throwable) {
            Logger2.e(
                TAG,
                "startFileOpenModeActivity error: ${e.message}"
            )
        }
    }

    private fun logFileOpenModeClick() {
        TrackingUtils.reportFileOpenMode(
            MyApplication.getContext(),
            "event_click_file_open_mode",
            mapOf("click_file_open_mode" to "1")
        )
    }

    /**
     * Calls dismiss after the base back handling, so BACK routed through handleDialogKey closes
     * the dialog.
     */
    class FeedbackDialog(activity: FragmentActivity?) : a_2(activity) {
        override fun onBackPressed() {
            super.onBackPressed()
            dismiss()
        }
    }

    class FeedbackDialogListener(
        private val dialog: FeedbackDialog,
        private val entryPoint: FeedbackEntryPoint,
        private val activity: FragmentActivity
    ) : a_2.e_2 {
        /**
         * Dismisses without storing anything, so the next tap on the entry shows the dialog again.
         */
        override fun a() {
            dialog.dismiss()
        }

        /**
         * Stores the flag before opening feedback, so later taps in onFeedbackClick skip the
         * dialog and call openFeedback directly.
         */
        override fun b() {
            dialog.dismiss()
            PreferenceUtils.putValue(key = FEED_BACK_DIALOG_MODE, value = true)
            entryPoint.openFeedback(activity)
        }
    }

}
