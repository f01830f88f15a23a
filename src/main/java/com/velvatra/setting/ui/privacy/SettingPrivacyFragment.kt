/*
 * Builds a privacy settings screen from a preference resource, after removing the app bar that the
 * base fragment's view contains, and attaches click handlers to entries looked up by string key.
 * onCreateView runs initPreferences once, which sets up each entry's handler and then runs the
 * visibility pass, which hides entries based on FeatureCompat and PropertyCompat flags. The
 * clear-data entry opens a confirmation dialog; its a() handler sets several PreferencesUtils
 * flags to false, disables the entry and then invokes the caller's onAgree. The dialog message
 * holds a clickable span that calls back into openPrivacyState, so the span keeps a reference to
 * this fragment.
 */
package com.velvatra.setting.ui.privacy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.callbacks.EnabledChangeListener
import app.clicklink.LinkSpan
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.preference.k_2
import com.garberex.appcompat.statement.a_2
import com.velvatra.common.ColorResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.controller.PersonalizedServiceController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferencesUtils
import app.compat2.FeatureCompat
import app.compat2.PropertyCompat
import app.animation.DisplayUtils
import dmp.DmpSearchApi
import app.privacy2.FlexibleWindowUtil
import app.ui.resources.SettingStringIds
import style.StyleIds
import java.util.Locale

class SettingPrivacyFragment : k_2() {
    /**
     * Created on first use through getServiceController, which happens during the visibility pass;
     * each fragment instance gets its own controller.
     */
    private val controller: PersonalizedServiceController by lazy { PersonalizedServiceController() }

    override fun getTitle(): String {
        // Falls back to an empty string when the fragment has no host activity.
        return activity?.let { it.title.toString() } ?: ""
    }

    private fun getLayoutId(): Int {
        return SettingStringIds.setting_privacy
    }

    private fun getServiceController(): PersonalizedServiceController {
        return controller
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The cast is needed for removeView and throws ClassCastException if the base class
        // returns a view that is not a ViewGroup.
        val view = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        view.removeView(view.findViewById(IdResources.appbar_layout))
        // Must run before initPreferences: every init step uses findPreference, and each step
        // silently does nothing through its ?. calls if the entries are not yet inflated.
        addPreferencesFromResource(getLayoutId())
        initPreferences()
        return view
    }

    private fun initPreferences() {
        initPrivacyStatePref()
        initUserAgreementPref()
        initPersonalInfoPref()
        initClearDataPref()
        initAdSwitch()
        // Runs after the handlers are attached, so a hidden entry still has its listener in place.
        updatePreferenceVisibility()
    }

    fun updatePreferenceVisibility() {
        FileLogger.debugWithTag(
            TAG,
            "expRom：${FeatureCompat.isFlagCEnabled()}, eu：${PropertyCompat.isSupportedVersion}"
        )
        // Entries stay visible only when all three checks pass, e.g. flag on, consent not yet
        // given and carriers supported; flag on with consent already given hides them. Because &&
        // short-circuits, the `context as Activity` cast is reached only when the first two checks
        // pass.
        if (FeatureCompat.isFlagCEnabled() && !getServiceController().isPersonalServiceAgreed() && getServiceController().carriersSupported(
                context as Activity
            )
        ) {
            // Do Nothing
        } else {
            // In every case other than the one above, the user agreement, personal info and ad
            // entries all get setVisible(false).
            val userAgreementPreference = findPreference<COUIJumpPreference>("setting_pref_user_agreement")
            userAgreementPreference?.setVisible(false)
            val personalInfoPreference = findPreference<COUIJumpPreference>("setting_pref_personal_info")
            personalInfoPreference?.setVisible(false)
            val adPreference = findPreference<COUISwitchPreference>("ad_switch")
            adPreference?.setVisible(false)
        }
        // EU隐私政策
        if (PropertyCompat.isSupportedVersion) {
            // Applied after the branch above and regardless of its outcome, so the personal info
            // entry gets setVisible(false) in this region even when the first condition held.
            val personalInfoPreference = findPreference<COUIJumpPreference>("setting_pref_personal_info")
            personalInfoPreference?.setVisible(false)
        }
    }

    fun initUserAgreementPref() {
        // Each click handler in this screen returns true, which tells the preference that the
        // click was consumed.
        val preference = findPreference<COUIJumpPreference>("setting_pref_user_agreement")
        preference?.setOnPreferenceClickListener {
            onUserAgreementClick()
        }
    }

    private fun onUserAgreementClick(): Boolean {
        openUserAgreementPage()
        return true
    }

    fun openUserAgreementPage() {
        try {
            // The intent carries only an action, so any handler on the device may resolve it; if
            // none does, the exception is caught and logged and the tap has no visible effect.
            startActivity(Intent("com.coloros.filemanager.action.user.agreement"))
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "Failed to open privacy page: ${e.message}")
        }
    }

    fun initPersonalInfoPref() {
        val preference = findPreference<COUIJumpPreference>("setting_pref_personal_info")
        preference?.setOnPreferenceClickListener {
            onPersonalInfoClick()
        }
    }

    private fun onPersonalInfoClick(): Boolean {
        openPersonalInfoPage()
        return true
    }

    fun openPersonalInfoPage() {
        try {
            startActivity(Intent("com.coloros.filemanager.action.personal.info"))
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "Failed to open privacy page: ${e.message}")
        }
    }

    fun initClearDataPref() {
        val preference = findPreference<COUIPreference>("setting_pref_clear_data")
        // Hiding does not stop the rest of the setup, so a hidden entry still gets its enabled
        // state, layout and listener.
        if (FeatureCompat.isFlagCEnabled() && preference != null) preference.setVisible(false)

        // When this is false, the layout is swapped to coui_preference, the same layout the
        // withdraw path applies later, so a disabled entry looks alike however it got disabled.
        val isDocUploadEnabled: Boolean = PrivacyPolicyController.hasFeedbackOrSearchEnabled()
        preference?.setEnabled(isDocUploadEnabled)
        if (!isDocUploadEnabled) {
            preference?.setLayoutResource(StyleIds.coui_preference)
        }
        preference?.setOnPreferenceClickListener {
            onClearDataClick(preference)
        }
    }

    private fun onClearDataClick(preference: COUIPreference?): Boolean {
        // When FileManagerUtils.isClickTooFast() reports a rapid repeat, the click is consumed
        // without opening a dialog.
        if (FileManagerUtils.isClickTooFast()) {
            return true
        }
        // With no host activity, nothing is shown but the click is still reported as handled.
        activity?.let { activity ->
            showPolicyDialog(activity) {
                // Runs as the last step of the dialog's a() handler, after that handler has
                // already written the preference flags.
                preference?.setEnabled(false)
                preference?.setLayoutResource(StyleIds.coui_preference)
            }
        }
        return true
    }

    fun initAdSwitch() {
        // Returns before the listener is injected and before category_ad is touched.
        if (PropertyCompat.isSupportedVersion) {
            FileLogger.warnWithTag(TAG, "initAdSwitch in eu region")
            return
        }

        val adCategoryPreference = findPreference<COUIPreferenceCategory>("category_ad")
        // May be null, which is why onAdSwitchClick calls it with ?..
        val listener = Injector.injectFactory<EnabledChangeListener>()
        if (activity != null) {
            // Removing the whole category_ad group also takes ad_switch off the screen.
            adCategoryPreference?.let { preferenceScreen.removePreference(it) }
        } else {
            val adPreference = findPreference<COUISwitchPreference>("ad_switch")
            adPreference?.let { switchPreference ->
                activity?.let { activity ->
                    switchPreference.d1(
                        ContextCompat.getColor(activity, ColorResources.switch_color_green_99)
                    )
                    switchPreference.setVisible(false)
                    switchPreference.setChecked(false)
                }
                switchPreference.setOnPreferenceClickListener {
                    onAdSwitchClick(switchPreference, listener)
                }
            }
        }
    }

    private fun onAdSwitchClick(preference: COUISwitchPreference, listener: EnabledChangeListener?): Boolean {
        FileLogger.debugWithTag(TAG, "ad switch is ${preference.isChecked}")
        // With no injected listener, the click is only logged.
        listener?.onEnabledChanged(preference.isChecked)
        return true
    }

    private fun initPrivacyStatePref() {
        val privacyStatePreference = findPreference<COUIJumpPreference>("setting_pref_privacy_state")
        privacyStatePreference?.setOnPreferenceClickListener {
            onPrivacyStateClick()
        }
    }

    private fun onPrivacyStateClick(): Boolean {
        openPrivacyState()
        return true
    }

    fun openPrivacyState() {
        activity?.let { activity ->
            if (FeatureCompat.isFlagCEnabled()) {
                PermissionUtils.showPrivacyStatement(activity)
            } else {
                // Page type 1 is passed on as the "pageType" extra by openPersonalUserInfo.
                openPersonalUserInfo(activity, 1)
            }
        }
    }

    fun openPersonalUserInfo(activity: FragmentActivity, type: Int) {
        try {
            val intent = Intent("oplus.filemanager.action.personal.user.information").apply {
                // setPackage limits resolution to activities in this app's own package. Failures
                // are logged at debug level here, while the other open methods log at error level.
                setPackage(activity.packageName)
                putExtra("pageType", type)
            }
            FlexibleWindowUtil.startFlexibleActivity(activity, intent)
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "start: ${e.message}")
        }
    }

    fun showPolicyDialog(activity: Activity, onAgree: (() -> Unit)?) {
        FileLogger.debugWithTag(TAG, "createPolicyDialog")
        val dialog = PolicyDialog(activity)
        // Touches outside do not close the dialog, so it closes only through a() or b(), the back
        // key, or the predictive back callback.
        dialog.setCanceledOnTouchOutside(false)
        dialog.v1()
        dialog.T4(ContextCompat.getDrawable(activity, DrawableResources.ic_launcher_filemanager))
        dialog.Y4(resources.getString(FileManagerStringIds.withdraw_personal_information_protection_policy))
        // PolicyDialog is passed as the a_2 that setPolicyText expects, since it extends that
        // class.
        setPolicyText(dialog, activity)
        dialog.R4(resources.getString(FileManagerStringIds.dont_withdraw))
        dialog.S4(
            resources.getString(FileManagerStringIds.withdraw)
        )
        dialog.U4(object :
            a_2.e_2 {
            // Order of effects: dismiss, set show_statement to false, disable and restyle the
            // clear-data entry, clear the third-party search and document flags, reset both
            // PrivacyPolicyController flags, then call onAgree.
            override fun a() {
                dialog.dismiss()
                PreferencesUtils.put(key = "show_statement", value = false)
                val preference = findPreference<COUIPreference>("setting_pref_clear_data")
                preference?.setEnabled(false)
                preference?.setLayoutResource(StyleIds.coui_preference)
                disagreeThirdAppSearch()
                disagreeKdocAndTencentDoc()
                PrivacyPolicyController.setAdditionalAgreed(false)
                PrivacyPolicyController.setFeedbackFunctionShown(false)
                dialog.dismiss()
                onAgree?.invoke()
            }

            override fun b() {
                // Changes no stored preferences; the clear-data entry stays as it was.
                dialog.dismiss()
            }
        })
        dialog.setOnKeyListener { dialogId, keyCode, event ->
            FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
            // Only the key release is consumed and routed to onBackPressed; the matching
            // ACTION_DOWN returns false and goes to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dialog.onBackPressed()
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
        PredictiveBackUtils.registerDialogBackCallback(dialog)
        // Passing false means the decor view's existing flags are kept rather than replaced by the
        // fullscreen layout flag.
        adjustDialogSystemUi(activity, dialog, false)
        dialog.show()
    }

    fun disagreeThirdAppSearch() {
        PreferencesUtils.put(key = "third_app_search_introduce_dialog_show", value = false)
        // 第三方搜索开关
        PreferencesUtils.put(key = "third_app_search_function_show", value = false)
        // Called after both writes; skipped when no DmpSearchApi implementation is injected.
        Injector.injectFactory<DmpSearchApi>()?.updateSwitchSpToDmp()
    }

    fun disagreeKdocAndTencentDoc() {
        FileLogger.infoWithTag(
            TAG,
            "dissagreeKdocAndTencentDoc "
        )
        // Both flags are cleared together, so neither document feature stays on after a
        // withdrawal.
        PreferencesUtils.put(key = "tencent_docs_function_show", value = false)
        PreferencesUtils.put(key = "k_docs_function_show", value = false)
    }

    fun setPolicyText(statement: a_2, activity: Activity) {
        val resources = activity.resources
        val policyDetail: String = resources.getString(
            FileManagerStringIds.personal_information_protection_policy
        )
        // The policy title is substituted into the localized template using the default locale.
        val content: String = String.format(
            Locale.getDefault(),
            resources.getString(
                FileManagerStringIds.withdraw_protection_policy_content_no_exit_1
            ),
            policyDetail
        )
        val ssb = SpannableStringBuilder(content)
        val start: Int = content.indexOf(policyDetail)
        // Example: if the template yields "Read Policy now" with title "Policy", start=5 and
        // end=11, so 5..11 becomes a link and 0..5 is greyed, while the rest keeps the default
        // color. A title at index 0, or one not found (-1), leaves the text without any spans.
        if (start > 0) {
            val end = start + policyDetail.length
            ssb.setSpan(PolicySpan(activity, this), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ssb.setSpan(
                ForegroundColorSpan(activity.getColor(ColorResources.text_color_black_alpha_60)),
                0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // The builder is passed on whether or not any spans were added.
        statement.W4(ssb)
    }

    fun adjustDialogSystemUi(context: Context, dialog: Dialog, hasNavBar: Boolean) {
        // Without a window there is nothing to adjust, so the method returns early.
        val window = dialog.window ?: return
        val decorView: View? = window.decorView
        // This is an assignment, not a bitwise OR, so all existing visibility flags are replaced
        // by the fullscreen flag alone.
        if (hasNavBar && decorView != null) decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        val systemUiVis: Int? = decorView?.systemUiVisibility
        val colorOSVersion: Int = DisplayUtils.getColorOsVersion()
        // Example: a returned version of 5 skips all adjustment, while 6 or above, or 0, goes
        // ahead.
        if (colorOSVersion >= 6 || colorOSVersion == 0) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            var systemUi: Int?
            if (FileManagerUtils.isDarkMode(dialog.context)) {
                // In dark mode, both light-bar bits are cleared so the status and navigation bar
                // icons are drawn light. In light mode, only the light status bar bit is set and
                // the navigation bar bit is left as it was.
                systemUi = (systemUiVis?.and(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()))
                    ?.and(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv())
            } else {
                systemUi = systemUiVis?.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            }
            // Nothing is written when there was no decor view to read flags from.
            systemUi?.let { decorView?.systemUiVisibility = it }
        }
    }

    class PolicyDialog(activity: Activity) : a_2(activity) {
        override fun onBackPressed() {
            // dismiss() is called after the superclass handler, so back always closes this dialog,
            // whatever the base class does.
            super.onBackPressed()
            dismiss()
        }
    }

    class PolicySpan(activity: Activity, private val fragment: SettingPrivacyFragment) :
        LinkSpan(activity) {
        override fun onClick(widget: View) {
            // The dialog is not closed, so the opened page appears over it; clearing focus,
            // pressed and selected state keeps the link text from staying highlighted afterwards.
            fragment.openPrivacyState()
            widget.clearFocus()
            widget.setPressed(false)
            widget.setSelected(false)
        }
    }

    companion object {
        private const val TAG = "SettingPrivacyFragment"
    }
}
