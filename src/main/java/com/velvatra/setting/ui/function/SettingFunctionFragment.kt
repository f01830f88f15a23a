/*
 * Builds a settings screen of feature switches (cloud, cleanup, oWork, encrypted box, two docs
 * switches, third-party app search and Android data access) and keeps each one in step with stored
 * preferences. onCreateView inflates the layout, and initPreferences finds each switch, makes this
 * fragment its change listener, and sets its visibility and checked state from PreferencesUtils
 * and helper policies. All user toggles go through onPreferenceChange. It either flips the switch,
 * stores the value and reports it at once, or returns false and opens a dialog whose callback
 * flips the switch later. The open close dialog is kept in statementDialog and the StateListener
 * callback in consumer, and onDestroyView releases both.
 */
package com.velvatra.setting.ui.function

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.preference.k_2
import com.garberex.appcompat.statement.a_2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.DebugUtil
import com.velvatra.common.utils.EncryptBoxPolicy
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.UserManagerUtils
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.setting.ui.PrivacyPolicyUtils
import app.category.PathConfig
import app.compat2.FeatureCompat
import app.eventbus.LiteEventBus
import app.search.GlobalSearchLauncher
import app.ui.resources.SettingStringIds
import cloud2.CloudDriveNavigator
import cloud.CloudDriveService
import dmp.DmpSearchApi
import state.callbacks.StateListener
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import com.oplus.filemanager.R.style as ThemeRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.function.Consumer

/**
 * Implements OnPreferenceChangeListener itself, so every switch wired up by the refresh methods
 * reports its toggles to onPreferenceChange.
 */
class SettingFunctionFragment : k_2(), Preference.OnPreferenceChangeListener {
    companion object {
        private const val TAG = "SettingFunctionFragment"
    }

    /**
     * Switch references filled by initPreferences; each stays null when the layout has no
     * preference with its key, so uses guard against null.
     */
    var cloudPreference: COUISwitchPreference? = null
    var cleanupPreference: COUISwitchPreference? = null
    var oWorkPreference: COUISwitchPreference? = null
    var tencentDocsPreference: COUISwitchPreference? = null
    var privateSafePreference: COUISwitchPreference? = null // 私密保险箱
    var calviRoPreference: COUISwitchPreference? = null
    var thirdAppSearchPreference: ThirdAppSearchSwitchPreference? = null
    var androidDataPreference: COUISwitchPreference? = null

    /**
     * Close-confirmation dialog opened by showCloseDialog; the cloud and cleanup branches refuse
     * toggles while it shows, and onDestroyView dismisses it.
     */
    var statementDialog: AlertDialog? = null

    /**
     * Read from the is_anim argument and copied to the third-party search switch's
     * shouldStartAnimation on each refresh of that switch.
     */
    var isAnimation: Boolean = false

    /**
     * Callback handed to StateListener; it is non-null from registerConsumer until
     * releaseConsumer, which lets both methods skip repeat calls.
     */
    var consumer: Consumer<Boolean>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        (view as ViewGroup).apply {
            // Removes the app bar view from the inherited layout; the cast above requires the
            // superclass root to be a ViewGroup.
            removeView(findViewById<View>(IdResources.appbar_layout))
        }

        // Preferences must be inflated before initPreferences, because findPreference returns null
        // for keys that have not been added yet.
        addPreferencesFromResource(getSettingLayoutRes())
        // Missing arguments or a missing key both give false.
        isAnimation = arguments?.getBoolean("is_anim", false) ?: false
        initPreferences()
        return view
    }

    private fun getSettingLayoutRes(): Int {
        return SettingStringIds.setting_function
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing the dialog and dropping the StateListener callback here keeps them from
        // touching switches of a view that is gone.
        dismissDialog(statementDialog)
        releaseConsumer()
    }

    override fun onResume() {
        super.onResume()
        // The cloud support check runs on the IO dispatcher and the visibility is applied on the
        // main thread; a missing CloudDriveService counts as unsupported.
        lifecycleScope.launch(Dispatchers.IO) {
            val isCloudServiceEnabled = Injector.injectFactory<CloudDriveService>()?.isSupported(MyApplication.getContext()) ?: false
            withContext(Dispatchers.Main) {
                cloudPreference?.isVisible = isCloudServiceEnabled
            }
        }
        // These checks run synchronously on every resume, so the switches follow current cleanup
        // support, oWork conditions and encrypted-box state.
        cleanupPreference?.isVisible = KtAppUtils.isCleanupSupported()
        val isVisibleOWork = isOWorkVisible()
        DebugUtil.d(TAG, "onResume -> isVisibleOWork = $isVisibleOWork")
        oWorkPreference?.isVisible = isVisibleOWork
        // Only the checked state of the encrypted-box switch is refreshed here; its visibility
        // keeps the value set by updateEncryptBoxPreference.
        privateSafePreference?.isChecked = EncryptBoxPolicy.isNeedShowEncryptBox()
    }

    /**
     * Empty string when the fragment has no activity or the activity has no title.
     */
    override fun getTitle(): String = activity?.title?.toString().orEmpty()

    private fun initPreferences() {
        cloudPreference = findPreference<COUISwitchPreference>("setting_pref_cloud")
        refreshCloudPreference()

        cleanupPreference = findPreference("setting_pref_cleanup")
        refreshCleanupPreference()

        oWorkPreference = findPreference("setting_pref_owork")
        oWorkPreference?.title = StorageUtils.getWorkSpaceName(3)

        privateSafePreference = findPreference("setting_pref_private_safe")
        updateEncryptBoxPreference()

        tencentDocsPreference = findPreference("setting_pref_tencent_docs")
        refreshTencentDocsPreference()

        calviRoPreference = findPreference("setting_pref_calviro")
        refreshCalviRoPreference()

        refreshOWorkPreference()

        thirdAppSearchPreference = findPreference("setting_pref_third_app_search")
        refreshThirdAppSearchPreference()

        androidDataPreference = findPreference("setting_pref_android_data")
        refreshAndroidDataPreference()
    }

    /**
     * newValue is ignored: each branch flips from the switch's current isChecked. Returning false
     * makes the framework discard the change, which is used when a dialog must confirm first. The
     * final true accepts the change, and unknown keys also reach it.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (preference.key) {
            "setting_pref_cloud" -> {
                // While a close dialog is open, further taps are rejected so that a second dialog
                // is not stacked on top.
                if (statementDialog?.isShowing == true) return false
                val cloudPreference = cloudPreference ?: return true
                // Turning off needs confirmation: the dialog's close button unchecks the switch
                // and stores false later, so returning false keeps it on for now. Turning on takes
                // effect at once.
                if (cloudPreference.isChecked) {
                    showCloseDialog(getString(FileManagerStringIds.settings_close_cloud_notice), 0)
                    return false
                } else {
                    PreferencesUtils.putValue(
                        key = "cloud_function_show",
                        value = true
                    )
                    cloudPreference.isChecked = true
                    reportSwitchState("cloud_show", "on")
                }
            }

            "setting_pref_cleanup" -> {
                // Same flow as the cloud branch; type 1 makes showCloseDialog target the cleanup
                // switch.
                if (statementDialog?.isShowing == true) return false
                val cleanPreference = cleanupPreference ?: return true
                if (cleanPreference.isChecked) {
                    showCloseDialog(getString(FileManagerStringIds.settings_close_cleanup_notice), 1)
                    return false
                } else {
                    PreferencesUtils.putValue(
                        key = "cleanup_function_show",
                        value = true
                    )
                    cleanPreference.isChecked = true
                    reportSwitchState("cleanup_show", "on")
                }
            }

            "setting_pref_owork" -> {
                // No confirmation for oWork: the new state is the inverse of the current one,
                // stored under owork_function_show and then applied.
                val oWorkPreference = oWorkPreference ?: return true
                val isChecked = !oWorkPreference.isChecked
                PreferencesUtils.putValue(
                    key = "owork_function_show",
                    value = isChecked
                )
                oWorkPreference.isChecked = isChecked
            }

            "setting_pref_private_safe" -> {
               // Reaches the final return true after togglePrivateSafe has flipped and stored the
               // state.
               togglePrivateSafe()
            }

            "setting_pref_tencent_docs" -> {
                val tencentDocsPreference = tencentDocsPreference ?: return true
                // The result of switchPelnoToSwitch is returned directly, so a pending statement
                // dialog rejects the toggle.
                return switchPelnoToSwitch(tencentDocsPreference, "tencent_docs_function_show", "tencent_docs_show", 3)
            }

            "setting_pref_calviro" -> {
                val calviRoPreference = calviRoPreference ?: return true
                return switchPelnoToSwitch(calviRoPreference, "k_docs_function_show", "king_docs_show", 4)
            }

            "setting_pref_third_app_search" -> {
                val thirdAppSearchPreference = thirdAppSearchPreference ?: return true
                // Until the introduction dialog has been confirmed, this switch can only be turned
                // on through that dialog.
                val hasConfirmedIntroduction = PreferencesUtils.getBoolean(
                    key = "third_app_search_introduce_dialog_show",
                    default = false
                )
                if (!hasConfirmedIntroduction) {
                    // Rapid taps are debounced so that only one introduction dialog opens; in both
                    // cases false leaves the switch unchanged until the dialog's confirm callback
                    // sets it.
                    if (!FeatureUtils.isClickTooFast()) {
                        showThirdAppSearchDialog(thirdAppSearchPreference)
                    }
                    return false
                }

                val checkState = thirdAppSearchPreference.isChecked
                val newState = !checkState
                PreferencesUtils.putValue(
                    key = "third_app_search_function_show",
                    value = newState
                )
                // Once the introduction is confirmed: store the new state, call
                // updateSwitchSpToDmp and setSearchEnabled with it (each skipped if not injected),
                // then report 1 for on or 0 for off.
                val dortaVanApi = Injector.injectFactory<DmpSearchApi>()
                dortaVanApi?.updateSwitchSpToDmp()
                val globalSearchLauncher = Injector.injectFactory<GlobalSearchLauncher>()
                globalSearchLauncher?.setSearchEnabled(newState)
                thirdAppSearchPreference.isChecked = newState
                StatisticsUtils.reportThirdFileSwitch(
                    thirdAppSearchPreference.context,
                    if (thirdAppSearchPreference.isChecked) 1 else 0
                )
            }

            "setting_pref_android_data" -> {
               val androidDataPreference = androidDataPreference ?: return true
               // Flips the switch, stores the value under pref_android_data_access and passes the
               // same value to AndroidDataHelper, in that order.
               androidDataPreference.isChecked = !androidDataPreference.isChecked
               PreferencesUtils.putValue(key = "pref_android_data_access", value = androidDataPreference.isChecked)

                AndroidDataHelper.setAndroidDataAccessAllowed(androidDataPreference.isChecked)
            }
        }
        return true
    }

    /**
     * Flips the encrypted-box switch, stores it under need_show_encrypt_box, passes it to
     * EncryptBoxPolicy and reports on or off under the same key. Does nothing when the switch is
     * missing.
     */
    fun togglePrivateSafe(){
       val privateSafe = privateSafePreference ?: return
       val checkState = privateSafe.isChecked
       val newState = !checkState
       PreferencesUtils.putValue(
           key = "need_show_encrypt_box",
           value = newState
       )
       privateSafe.isChecked = newState
       EncryptBoxPolicy.setNeedShowEncryptBox(privateSafe.isChecked)
       reportSwitchState("need_show_encrypt_box", privateSafe.isChecked)
    }

    /**
     * Sends one statistics event named key with a single-entry map; for example, ("cloud_show",
     * "on") sends cloud_show with {cloud_show=on}.
     */
    fun reportSwitchState(key: String, value: String) {
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), key, mapOf(key to value))
    }

    /**
     * Boolean overload that maps true to "on" and false to "off" before delegating.
     */
    fun reportSwitchState(key: String, value: Boolean) {
        reportSwitchState(key, if (value) "on" else "off")
    }

    /**
     * Visibility follows cleanup support; the checked state comes from cleanup_function_show,
     * which defaults to true when absent.
     */
    fun refreshCleanupPreference() {
        val cleanupPreference = cleanupPreference ?: return
        cleanupPreference.isVisible = KtAppUtils.isCleanupSupported()
        cleanupPreference.onPreferenceChangeListener = this@SettingFunctionFragment

        val isShowCleanup = PreferencesUtils.getBoolean(key = "cleanup_function_show", default = true)
        cleanupPreference.isChecked = isShowCleanup

        // Unless flag C is enabled, the value read is written back, so a fresh install with no key
        // ends up storing true explicitly.
        if (FeatureCompat.isFlagCEnabled()) return
        PreferencesUtils.putValue(
            key = "cleanup_function_show",
            value = cleanupPreference.isChecked
        )
    }

    fun refreshCloudPreference() {
        val cloudPreference = cloudPreference ?: return

        // The support check runs off the main thread and sets visibility when it finishes; the
        // listener and checked state below are set without waiting for it.
        lifecycleScope.launch(Dispatchers.IO) {
            val isCloudServiceEnabled = Injector.injectFactory<CloudDriveService>()?.isSupported(MyApplication.getContext()) ?: false
            // 在主线程中更新UI
            withContext(Dispatchers.Main) {
                cloudPreference.isVisible = isCloudServiceEnabled
            }

        }
        cloudPreference.onPreferenceChangeListener = this@SettingFunctionFragment

        // Same default-true read and write-back as the cleanup switch, and the write-back is also
        // skipped when flag C is enabled.
        val isShowCloud = PreferencesUtils.getBoolean(key = "cloud_function_show", default = true)
        cloudPreference.isChecked = isShowCloud

        if (FeatureCompat.isFlagCEnabled()) return
        PreferencesUtils.putValue(
            key = "cloud_function_show",
            value = cloudPreference.isChecked
        )
    }

    /**
     * Follows the other refresh methods but always writes the value back, with no flag C check.
     */
    fun refreshOWorkPreference() {
        val oWorkPreference = oWorkPreference ?: return
        val isOWorkVisible = isOWorkVisible()
        DebugUtil.d(TAG, "refreshOWorkPreference -> visible = $isOWorkVisible")
        oWorkPreference.isVisible = isOWorkVisible
        oWorkPreference.onPreferenceChangeListener = this@SettingFunctionFragment

        val isShowOWork = PreferencesUtils.getBoolean(key = "owork_function_show", default = true)
        oWorkPreference.isChecked = isShowOWork
        PreferencesUtils.putValue(
            key = "owork_function_show",
            value = oWorkPreference.isChecked
        )
    }

    /**
     * All three must hold: the package is installed, at least one path in PathConfig.downloadDirs
     * exists, and isSystemUser2 is true for the app context.
     */
    fun isOWorkVisible(): Boolean {
        return PackageUtils.isAppInstalled(MyApplication.getContext(), "com.oplus.owork") &&
                JavaFileHelper.anyPathExists(PathConfig.downloadDirs) &&
                UserManagerUtils.isSystemUser2(MyApplication.getContext())
    }

    /**
     * Visibility comes from EncryptBoxPolicy given the beta-version flag; the checked state is
     * read from EncryptBoxPolicy rather than PreferencesUtils.
     */
    private fun updateEncryptBoxPreference() {
       val privateSafe = privateSafePreference ?: return
       privateSafe.isVisible = EncryptBoxPolicy.isEncryptEnabled(KtAppUtils.isBetaVersion())

       privateSafe.onPreferenceChangeListener = this

       val isShowEncryptBox = EncryptBoxPolicy.isNeedShowEncryptBox()
       privateSafe.isChecked = isShowEncryptBox
    }

    fun refreshAndroidDataPreference() {
        val androidDataPreference = androidDataPreference ?: return

        // Shown only when all three AndroidDataHelper checks pass.
        androidDataPreference.isVisible =
            AndroidDataHelper.isDataAccessEnabled() && AndroidDataHelper.isDefaultAllowed() &&
                    AndroidDataHelper.isAndroidDataViewSupported()
        androidDataPreference.onPreferenceChangeListener = this

        // A null answer from isAndroidDataAccessAllowed counts as allowed, so the switch starts
        // checked.
        val isAllowed = AndroidDataHelper.isAndroidDataAccessAllowed() ?: true
        androidDataPreference.isChecked = isAllowed
    }

    fun refreshTencentDocsPreference() {
       val tencentDocsPreference = tencentDocsPreference ?: return
        val cloudDriveNavigator = Injector.injectFactory<CloudDriveNavigator>()
        // Shown only when a CloudDriveNavigator is injected and the provider flag allows it. The
        // flag defaults to true here but to false for CalviRo.
        tencentDocsPreference.isVisible =
            cloudDriveNavigator != null && PreferencesUtils.getBoolean(
                "file_cloud_docs", "support_tencent_docs",
                true
            )
        tencentDocsPreference.onPreferenceChangeListener = this

        // Checked only when the additional agreement is granted and tencent_docs_function_show
        // (default true) is set. For example, a stored true without agreement still shows
        // unchecked.
        val showState = PrivacyPolicyController.isAdditionalAgreed() && PreferencesUtils.getBoolean(key = "tencent_docs_function_show", default = true)
        tencentDocsPreference.isChecked = showState
    }

    fun refreshCalviRoPreference() {
        val calviRoPreference = calviRoPreference ?: return
        val cloudDriveNavigator = Injector.injectFactory<CloudDriveNavigator>()
        // Needs an injected CloudDriveNavigator and the support_k_docs flag, which defaults to
        // false, so the switch stays hidden unless that flag is stored as true.
        calviRoPreference.isVisible =
            cloudDriveNavigator != null && PreferencesUtils.getBoolean(
                "file_cloud_docs", "support_k_docs",
                false
            )
        calviRoPreference.onPreferenceChangeListener = this

        // Both conditions must hold, as for the other docs switch, but k_docs_function_show
        // defaults to false, so the switch starts off.
        val showState = PrivacyPolicyController.isAdditionalAgreed() && PreferencesUtils.getBoolean(key = "k_docs_function_show", default = false)
        calviRoPreference.isChecked = showState
    }

    fun refreshThirdAppSearchPreference() {
        // The observer is bound to the view lifecycle, so updates stop with the view; each event
        // payload is cast to Boolean and used as the switch's visibility.
        val description = LiteEventBus.getLazyInstance().observeEvent(
            "third_app_search_is_feature_on",
            "observer_third_app_feature_app_switch"
        )
        description?.observe(
            viewLifecycleOwner
        ) {
            DebugUtil.d(
                TAG,
                "eventChange EVENT_THIRD_APP_SEARCH_IS_OPEN"
            )
            thirdAppSearchPreference?.isVisible = it as Boolean
        }
        // Registration happens before the null check below, so the StateListener callback is set
        // even when the switch is missing.
        registerConsumer()
        val thirdAppPreference = thirdAppSearchPreference ?: return
        val visible = isThirdAppSearchVisible()
        DebugUtil.d(
            TAG,
            "refreshThirdAppSearchPreference -> visible = $visible isAnim:$isAnimation"
        )
        // Initial state matches what the consumer callback applies: animation flag, visibility
        // from isThirdAppSearchVisible, this listener, and checked from
        // third_app_search_function_show, defaulting to false.
        thirdAppPreference.shouldStartAnimation = isAnimation
        thirdAppPreference.isVisible = visible
        thirdAppPreference.onPreferenceChangeListener = this

        thirdAppPreference.isChecked = PreferencesUtils.getBoolean(key = "third_app_search_function_show", default = false)
    }

    fun registerConsumer() {
        // Skipped when flag C is enabled, matching releaseConsumer, and when a consumer already
        // exists, so the listener is set only once.
        if (FeatureCompat.isFlagCEnabled()) return
        if (consumer != null) {
            return
        }
        // The Boolean argument is ignored: each callback recomputes visibility and rereads the
        // stored checked state, and does nothing if the switch is null.
        consumer = Consumer<Boolean> {
            thirdAppSearchPreference?.let { pref ->
                val state = isThirdAppSearchVisible()
                DebugUtil.d(
                    TAG,
                    " registerConsumer accept -> visible = $state isAnim:$isAnimation"
                )
                pref.shouldStartAnimation = isAnimation
                pref.isVisible = state
                pref.onPreferenceChangeListener = this@SettingFunctionFragment
                pref.isChecked = PreferencesUtils.getBoolean(key = "third_app_search_function_show", default = false)
            }
        }
        val stateListener = Injector.injectFactory<StateListener>()

        // If no StateListener is injected, the consumer is still kept, so later calls return early
        // without registering.
        stateListener?.setResultListener(consumer)
        DebugUtil.d(TAG, "registerConsumer")
    }

    fun releaseConsumer() {
        if (FeatureCompat.isFlagCEnabled()) return
        if (consumer == null) {
            return
        }
        // Clears the field first, then sets the StateListener's result listener to null.
        consumer = null
        val stateListener = Injector.injectFactory<StateListener>()

        stateListener?.setResultListener(null)
        DebugUtil.d(TAG, "releaseConsumer")
    }

    /**
     * No-op for a null dialog or one that is not showing.
     */
    fun dismissDialog(dialog: Dialog?) {
        if (dialog == null || !dialog.isShowing) return
        dialog.dismiss()
    }

    fun switchPelnoToSwitch(
        preference: COUISwitchPreference,
        key: String,
        eventId: String,
        index: Int
    ): Boolean {
        // index is 3 for Tencent Docs and 4 for CalviRo. PelnoToStatementListener uses it after
        // agreement to pick the switch and keys.
        DebugUtil.d(TAG, "switchPelnoToSwitch -> key = $key ; eventId = $eventId ; index = $index")
        // Turning off is always allowed and applied at once. Turning on needs isAdditionalAgreed;
        // without it, the statement dialog opens and false keeps the switch off. For example, with
        // index 4 and no agreement nothing is stored, and after agreement the listener checks
        // calviRoPreference and stores k_docs_function_show as true.
        val checkState = preference.isChecked
        DebugUtil.d(TAG, "switchPelnoToSwitch -> checkState = $checkState")

        if (checkState) {
            PreferencesUtils.putValue(key = key, value = false)
            preference.isChecked = false
            reportSwitchState(eventId, false)
        } else {
            val agree = PrivacyPolicyController.isAdditionalAgreed()
            if (!agree) {
                DebugUtil.d(TAG, "switchPelnoToSwitch -> not agree additional functions")
                showPelnoToStatementDialog(index)
                return false
            }
            PreferencesUtils.putValue(key = key, value = true)
            preference.isChecked = true
            reportSwitchState(eventId, true)
        }

        return true
    }

    // type 0 closes the cloud switch, any other value closes the cleanup switch
    fun showCloseDialog(message: String, type: Int) {
        // No dialog is shown when the fragment has no activity.
        val activity = activity ?: return
        val builder = AlertDialogBuilder(activity, ThemeRes.COUIAlertDialog_Bottom)
        builder.setMessage(message)
        // The neutral button confirms closing: it unchecks the chosen switch, stores false and
        // reports off. The negative button only dismisses, which leaves the switch on.
        builder.setNeutralButton(FileManagerStringIds.settings_close_button) { dialog, _ ->
            dialog.dismiss()
            if (type == 0) {
                cloudPreference?.isChecked = false
                PreferencesUtils.putValue(
                    key = "cloud_function_show",
                    value = false
                )
                reportSwitchState("cloud_show", "off")
            } else {
                cleanupPreference?.isChecked = false
                PreferencesUtils.putValue(
                    key = "cleanup_function_show",
                    value = false
                )
                reportSwitchState("cleanup_show", "off")
            }
        }
        builder.setNegativeButton(FileManagerStringIds.dialog_cancel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.setWindowAnimStyle(ThemeRes.Animation_COUI_Dialog)

        // Kept in statementDialog so onPreferenceChange can refuse toggles while it is open and
        // onDestroyView can dismiss it; cancelling the dialog clears the reference.
        statementDialog = builder.show()
        statementDialog?.setOnCancelListener {
            statementDialog = null
        }
        statementDialog?.show()
    }

    fun showThirdAppSearchDialog(preference: COUISwitchPreference) {
        val activity = this.activity ?: return
        val thirdAppSearchDialog = ThirdAppSearchDialog(activity)

        thirdAppSearchDialog.H2(false)

        // Outside taps cannot close it, so the user leaves through its buttons or back.
        thirdAppSearchDialog.setCanceledOnTouchOutside(false)
        thirdAppSearchDialog.v1()

        thirdAppSearchDialog.Y4(
            resources.getString(FileManagerStringIds.third_app_search_dialog_title)
        )

        thirdAppSearchDialog.W4(
            PrivacyPolicyUtils.getPolicySpannable(
                activity,
                FileManagerStringIds.agree_third_app_search_dialog_content
            )
        )


        thirdAppSearchDialog.R4(
            resources.getString(FileManagerStringIds.basic_function_ok)
        )

        thirdAppSearchDialog.S4(
            resources.getString(FileManagerStringIds.dialog_cancel)
        )

        // a() only dismisses. b() dismisses, checks the switch, stores it as on, calls
        // DmpSearchApi and GlobalSearchLauncher, marks the introduction as confirmed so later taps
        // toggle directly, and reports 1.
        thirdAppSearchDialog.U4(object : a_2.e_2 {
            override fun a() {
                thirdAppSearchDialog.dismiss()
            }

            override fun b() {
                thirdAppSearchDialog.dismiss()
                preference.isChecked = true
                PreferencesUtils.putValue(
                    key = "third_app_search_function_show",
                    value = true
                )
                val dortaVanApi = Injector.injectFactory<DmpSearchApi>()
                dortaVanApi?.updateSwitchSpToDmp()
                val globalSearchLauncher = Injector.injectFactory<GlobalSearchLauncher>()
                globalSearchLauncher?.setSearchEnabled(true)
                PreferencesUtils.putValue(
                    key = "third_app_search_introduce_dialog_show",
                    value = true
                )
                StatisticsUtils.reportThirdFileSwitch(activity, 1)
            }
        })

        thirdAppSearchDialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            DebugUtil.d(TAG, "onKey keyCode:$keyCode event:$keyEvent")
            // Back is handled only on key-up: it calls the dialog's onBackPressed, which dismisses
            // it, and consumes the event. Other keys, including back key-down, pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                thirdAppSearchDialog.onBackPressed()
                return@setOnKeyListener true
            }
            false
        }

        // Back is also registered through PredictiveBackUtils before the window is set up and the
        // dialog is shown.
        PredictiveBackUtils.registerDialogBackCallback(thirdAppSearchDialog)

        PrivacyPolicyUtils.setupDialogWindow(activity, thirdAppSearchDialog, false)

        thirdAppSearchDialog.show()
    }

    /**
     * Builds the dialog the same way as the third-party search dialog, with the docs statement
     * title and text.
     */
    fun showPelnoToStatementDialog(index: Int) {
        val activity = this.activity ?: return
        val pelnoToStatementDialog = PelnoToStatementDialog(activity)

        pelnoToStatementDialog.H2(false)

        pelnoToStatementDialog.setCanceledOnTouchOutside(false)
        pelnoToStatementDialog.v1()

        pelnoToStatementDialog.Y4(
            resources.getString(FileManagerStringIds.cloud_docs_user_statement_title)
        )

        pelnoToStatementDialog.W4(
            PrivacyPolicyUtils.getPolicySpannable(
                activity,
                FileManagerStringIds.agree_cloud_docs_user_statement_content
            )
        )

        pelnoToStatementDialog.R4(
            resources.getString(FileManagerStringIds.basic_function_ok)
        )

        pelnoToStatementDialog.S4(
            resources.getString(FileManagerStringIds.dialog_cancel)
        )

        // Agreement is handled by PelnoToStatementListener with the switch index.
        pelnoToStatementDialog.U4(PelnoToStatementListener(pelnoToStatementDialog, index, this))

        pelnoToStatementDialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            DebugUtil.d(TAG, "onKey keyCode:$keyCode event:$keyEvent")
            // Same back handling as the search dialog: a back key-up dismisses the dialog through
            // onBackPressed and is consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                pelnoToStatementDialog.onBackPressed()
                return@setOnKeyListener true
            }
            false
        }

        PredictiveBackUtils.registerDialogBackCallback(pelnoToStatementDialog)

        PrivacyPolicyUtils.setupDialogWindow(activity, pelnoToStatementDialog, false)

        pelnoToStatementDialog.show()
    }

    fun isThirdAppSearchVisible(): Boolean {
        // False when flag C is enabled; otherwise true only when an injected StateListener reports
        // visible, so a missing listener or a null result gives false.
        if (FeatureCompat.isFlagCEnabled()) {
            return false
        }
        val isFeatureOn = Injector.injectFactory<StateListener>()?.isVisible()
        val isVisible = isFeatureOn == true
        DebugUtil.i(
            TAG,
            "isVisibleThirdAppSearch config featureOn $isFeatureOn"
        )
        return isVisible
    }
}
