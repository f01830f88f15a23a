/*
 * Builds the consent dialogs shown before the app can be used, and stores the user's choices in
 * one preferences file. The companion object reads and writes those flags, and hasAgreedPrivacy
 * combines two of them to decide whether consent is still needed. createPolicyDialog picks one of
 * two dialog flows. In the flow from createPolicyDialog2, the full-page dialog can lead to a
 * basic-function dialog or a restricted dialog, each built lazily and reused. The pendingAction
 * field lets a dialog ask for the full page to be reshown only after the full page has finished
 * dismissing.
 */
package app.media

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.clicklink.LinkSpan
import app.compat2.FeatureCompat
import com.garberex.appcompat.panel.COUIPanelContentLayout
import com.garberex.appcompat.statement.a_2
import com.velvatra.common.ColorResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.controller.PrivacyPolicyController.PrivacyPolicyListener
import com.velvatra.common.utils.Callback
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.ResourceUtils2
import java.util.Locale
import textspan.ClickableTextUtils

/**
 * 隐私政策拦截弹窗
 */
class PrivacyPolicyControllerR : PrivacyPolicyController() {

    /**
     * All flags live in the PREFS_NAME file under these keys, so changing a key or file name makes
     * earlier answers read back as their defaults.
     */
    companion object {
        private const val TAG = "PrivacyPolicyControllerR"
        private const val PREFS_NAME = "privacy_policy_alert"
        private const val AGREE_USE_NET = "agree_use_net"
        private const val PRIVACY_POLICY_SHOULD_SHOW = "privacy_policy_alert_should_show"
        private const val AGREE_ADDITIONAL_FUNCTIONS = "agree_additional_functions"
        private const val REQUEST_ADDITIONAL_FUNCTIONS = "request_additional_functions"
        private const val ACTION_PERSONAL_USER_INFORMATION = "oplus.filemanager.action.personal.user.information"

        /**
         * Only obtains the SharedPreferences instance for PREFS_NAME and discards the result; it
         * stores no value.
         */
        fun initPrivacyPrefs(context: Context) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }

        /**
         * Returns false until setNetAgreed has stored a value.
         */
        fun isNetAgreed(): Boolean = PreferencesUtils.getBoolean(PREFS_NAME, AGREE_USE_NET, false)

        fun setNetAgreed(isAgree: Boolean) = PreferencesUtils.putValue(PREFS_NAME, AGREE_USE_NET, isAgree)

        fun isAdditionalFunctionsAgreed(): Boolean = PreferencesUtils.getBoolean(
            PREFS_NAME, AGREE_ADDITIONAL_FUNCTIONS,
            false
        )

        fun setAdditionalFunctionsAgreed(agreed: Boolean) = PreferencesUtils.putValue(
            PREFS_NAME,
            AGREE_ADDITIONAL_FUNCTIONS, agreed
        )

        /**
         * Calling with no argument stores false, which is the value hasAgreedPrivacy needs in
         * order to report consent.
         */
        fun setShouldShowPolicy(show: Boolean = false) = PreferencesUtils.putValue(
            PREFS_NAME,
            PRIVACY_POLICY_SHOULD_SHOW, show
        )

        /**
         * When nothing has been stored yet, the answer follows the build: true on export builds
         * and false otherwise.
         */
        fun hasRequestedAdditionalFunctions(): Boolean {
            FileLogger.debugWithTag(TAG, "hasRequestAdditionalFunctions")
            return PreferencesUtils.getBoolean(
                PREFS_NAME,
                REQUEST_ADDITIONAL_FUNCTIONS,
                FeatureCompat.isExportVersion()
            )
        }

        /**
         * The default argument true records that the request has been made.
         */
        fun setRequestedAdditionalFunctions(hadRequest: Boolean = true) {
            FileLogger.debugWithTag(TAG, "saveRequestAdditionalFunctions -> hadRequest = $hadRequest")
            PreferencesUtils.putValue(PREFS_NAME, REQUEST_ADDITIONAL_FUNCTIONS, hadRequest)
        }

        /**
         * Consent counts only if the should-show flag is false and, when determine is true, the
         * additional-functions request has also been recorded. For example, on a fresh export
         * build both defaults favour consent (should-show false, requested true), so the result is
         * true. On a fresh non-export build should-show defaults to true, so the result is false.
         */
        fun hasAgreedPrivacy(context: Context, determine: Boolean = true): Boolean {
            // Passing determine = false drops the request check, leaving only the should-show flag
            // to decide.
            val expPrivacyPolicyPageSettingCondition = if (determine) {
                hasRequestedAdditionalFunctions()
            } else {
                true
            }
            FileLogger.debugWithTag(TAG, "hasAgreePrivacy -> determine = $determine ; result = $expPrivacyPolicyPageSettingCondition")

            // This read takes the context and uses the inverse of the export flag as its default,
            // so a never-written flag means "show" on non-export builds.
            val shouldShowPolicy = PreferencesUtils.getBooleanFrom(
                context,
                PREFS_NAME,
                PRIVACY_POLICY_SHOULD_SHOW,
                !FeatureCompat.isExportVersion()
            )
            return !shouldShowPolicy && expPrivacyPolicyPageSettingCondition
        }
    }

    /**
     * Set only by createPolicyDialog2, so it stays null on the export path. Other dialogs use it
     * to return the user to the full page.
     */
    private var fullPageDialog: Dialog? = null
    /**
     * Built on the first tap of the basic-function link and then reused for later taps.
     */
    private var basicFunctionDialog: a_2? = null
    /**
     * Built on the first exit from the full page and reused afterwards.
     */
    private var restrictedDialog: a_2? = null
    /**
     * Run by the full-page dismiss listener. It holds a request to reshow the full page that
     * arrived while the full page was still showing.
     */
    private var pendingAction: Runnable? = null

    /**
     * Called before any dismiss of the full page that should not bring it back, because that
     * dismiss would otherwise run a stale pendingAction.
     */
    private fun clearPendingAction() {
        pendingAction = null
    }

    override fun createPolicyDialog(activity: Activity, listener: PrivacyPolicyListener): Dialog {
        FileLogger.debugWithTag(TAG, "createPolicyDialog")
        // Non-export builds get the full-page flow with its basic-function and restricted dialogs.
        // Export builds get a single statement dialog.
        return if (!FeatureCompat.isExportVersion()) {
            createPolicyDialog2(activity, listener)
        } else {
            createPolicyDialogInternal(activity, listener)
        }
    }

    private fun createPolicyDialog2(activity: Activity, listener: PrivacyPolicyListener): Dialog {
        FileLogger.debugWithTag(TAG, "createPolicyDialog2")
        // Captured by the agree callback, which sets it to true before dismissing and then passes
        // it to the listener.
        var agreedResult = false
        val dialog = PolicyDialog(activity).apply {
            setCanceledOnTouchOutside(false)
            v1()

            T4(ContextCompat.getDrawable(activity, DrawableResources.ic_launcher_filemanager))
            Q4(
                activity.getString(FileManagerStringIds.file_mana_app_name)
            )
            X4(FileManagerStringIds.welcome)
            addBasicFunctionSpan(this, activity, listener)
            addPrivacyPolicyLinkSpan(this, activity)
            R4(activity.getString(FileManagerStringIds.color_runtime_dialog_ok_r))
            S4(activity.getString(FileManagerStringIds.dont_agree))

            // Exit hides the full page and offers the restricted dialog instead of refusing
            // outright. Agree stores every consent flag and completes.
            U4(object : a_2.e_2 {
                override fun a() {
                    FileLogger.debugWithTag(TAG, "onExitButtonClick")
                    dismiss()
                    // The restricted dialog is created once and kept in restrictedDialog, so later
                    // exits show the same instance.
                    if (restrictedDialog == null) {
                        initRestrictedDialog(activity, listener)
                    }
                    restrictedDialog?.show()
                }

                override fun b() {
                    FileLogger.debugWithTag(TAG, "createPolicyDialog2, onBottomButtonClick")
                    // The pending action is cleared first so that the dismiss below does not
                    // reshow the full page through the dismiss listener.
                    clearPendingAction()
                    agreedResult = true
                    // Stores the additional-functions, ads, docs and feedback flags before the
                    // listener hears the result.
                    PrivacyPolicyControllerR.setAdditionalFunctionsAgreed(true)
                    PrivacyPolicyController.setAdsAgreed(true)
                    PrivacyPolicyController.setDocsFunctionShown(true)
                    PrivacyPolicyController.setFeedbackFunctionShown(true)
                    dismiss()

                    listener.onAgreeResult(agreedResult)
                    // Only activities that implement Callback are told that the flow has finished.
                    if (activity is Callback) {
                        activity.onComplete()
                    }
                }
            })

            // Cancelling the full page closes the host activity.
            setOnCancelListener {
                activity.finish()
            }

            // This is where a deferred reshow from showOrDeferFullPage runs, after the dismiss has
            // completed.
            setOnDismissListener {
                FileLogger.debugWithTag(TAG, "createPolicyDialog2 OnDismissListener")
                pendingAction?.run()
            }

            setOnShowListener {
                FileLogger.debugWithTag(TAG, "createPolicyDialog2 OnShowListener")
                PredictiveBackUtils.registerDialogBackCallback(this)
            }

            setOnKeyListener { _, keyCode, event ->
                FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
                // The listener acts only on the key-up of Back, so one press runs onBackPressed
                // once. Returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onBackPressed()
                    return@setOnKeyListener true
                }

                return@setOnKeyListener false
            }

            // The back callback is registered here at setup and again in the show listener each
            // time the dialog appears.
            PredictiveBackUtils.registerDialogBackCallback(this)
        }

        fullPageDialog = dialog
        return dialog
    }

    /**
     * Builds the export statement text with the link text placed into the format string. Only the
     * link part opens the privacy statement, and the text before it is tinted.
     */
    private fun addExpStatementContent(dialog: a_2, activity: Activity) {
        FileLogger.debugWithTag(TAG, "addExpStatementContent")
        val resources = activity.resources
        val linkText = resources.getString(FileManagerStringIds.privacy_policy_declare_submit_more)
        val result = String.format(
            Locale.getDefault(),
            resources.getString(FileManagerStringIds.privacy_policy_declare_content_r_external),
            linkText
        )

        val spannableString = SpannableStringBuilder(result)
        // indexOf gives the link's position in the formatted text. For example, if the link is 8
        // characters long and starts at 20, the link span covers 20–27 and the tint covers 0–19.
        val mainStartIndex = result.indexOf(linkText)
        val endIndex = mainStartIndex + linkText.length
        // Spans are set only when the link text is found after the first character. Otherwise the
        // text is shown with no link.
        if (mainStartIndex > 0) {
            spannableString.setSpan(object : LinkSpan(activity) {
                override fun onClick(widget: View) {
                    PermissionUtils.showPrivacyStatement(activity)
                    // Clearing focus, pressed and selected state afterwards keeps the text view
                    // from staying highlighted after the tap.
                    widget.clearFocus()
                    widget.isPressed = false
                    widget.isSelected = false
                }
            }, mainStartIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            spannableString.setSpan(
                ForegroundColorSpan(activity.getColor(ColorResources.text_color_black_alpha_60)),
                0, mainStartIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        dialog.W4(spannableString)
    }

    /**
     * Builds the policy line. Export builds link to the privacy statement and tint the leading
     * text. Other builds link to the in-app personal information page and apply no tint.
     */
    private fun addPrivacyPolicyLinkSpan(dialog: a_2, activity: Activity) {
        FileLogger.debugWithTag(TAG, "addPrivacyPolicyLinkSpan")
        val resources = activity.resources
        val spannableString = if (FeatureCompat.isExportVersion()) {
            val linkText = resources.getString(FileManagerStringIds.privacy_policy_declare_submit_more)
            val result = String.format(
                Locale.getDefault(),
                resources.getString(FileManagerStringIds.privacy_policy_declare_content_r_external),
                linkText
            )
            SpannableStringBuilder(result).also { it ->
                val mainStartIndex = result.indexOf(linkText)
                val endIndex = mainStartIndex + linkText.length
                if (mainStartIndex > 0) {
                    it.setSpan(object : LinkSpan(activity) {
                        override fun onClick(widget: View) {
                            PermissionUtils.showPrivacyStatement(activity)
                            widget.clearFocus()
                            widget.isPressed = false
                            widget.isSelected = false
                        }
                    }, mainStartIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    it.setSpan(
                        ForegroundColorSpan(activity.getColor(ColorResources.text_color_black_alpha_60)),
                        0, mainStartIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else {
            // On non-export builds the link text is the protection policy name, placed into the
            // check_for_details format.
            val linkText = resources.getString(FileManagerStringIds.personal_information_protection_policy)
            val result = String.format(
                Locale.getDefault(),
                resources.getString(FileManagerStringIds.check_for_details),
                linkText
            )
            SpannableStringBuilder(result).also { it ->
                val mainStartIndex = result.indexOf(linkText)
                val endIndex = mainStartIndex + linkText.length
                // The same rule as the export branch applies: no link unless the name appears
                // after position 0.
                if (mainStartIndex > 0) {
                    it.setSpan(object : LinkSpan(activity) {
                        override fun onClick(widget: View) {
                            startPrivacyPolicy(activity)
                            widget.clearFocus()
                            widget.isPressed = false
                            widget.isSelected = false
                        }
                    }, mainStartIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }

        dialog.V4(spannableString)
    }

    /**
     * Builds the welcome text whose basic-function phrase, when tapped, swaps the full page for
     * the basic-function dialog.
     */
    private fun addBasicFunctionSpan(
        dialog: a_2,
        activity: Activity,
        listener: PrivacyPolicyListener
    ) {
        val settingName = activity.getString(FileManagerStringIds.basic_function)
        val packageName = activity.getString(FileManagerStringIds.file_mana_app_name)
        // The app name and the setting name fill the two format arguments. The link span is then
        // placed by searching the result for the setting name.
        val result =
            activity.getString(FileManagerStringIds.user_statement_content_new, packageName, settingName)

        val spannableString = SpannableStringBuilder(result)
        val mainStartIndex = result.indexOf(settingName)
        val endIndex = mainStartIndex + settingName.length
        if (mainStartIndex > 0) {
            spannableString.setSpan(object : LinkSpan(activity) {
                override fun onClick(widget: View) {
                    // The dialog is built on the first tap only. Later taps reuse the stored
                    // instance.
                    if (basicFunctionDialog == null) {
                        showBasicFunctionDialog(activity, listener)
                    }
                    // The pending action is cleared before dismissing the full page, so that
                    // dismiss does not immediately reshow it over the basic-function dialog.
                    clearPendingAction()
                    fullPageDialog?.dismiss()
                    basicFunctionDialog?.show()
                    widget.clearFocus()
                    widget.isPressed = false
                    widget.isSelected = false
                }
            }, mainStartIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            spannableString.setSpan(
                ForegroundColorSpan(activity.getColor(ColorResources.text_color_black_alpha_60)),
                0, mainStartIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        dialog.W4(spannableString)
    }

    /**
     * Builds the basic-function dialog and stores it in basicFunctionDialog, but does not show it;
     * the caller shows it.
     */
    private fun showBasicFunctionDialog(activity: Activity, listener: PrivacyPolicyListener) {
        // These two lists are matched by position: the first listener handles taps on the first
        // string, which opens the personal information page.
        val spanStrList: MutableList<String> = ArrayList()
        spanStrList.add(ResourceUtils2.getStringRes(FileManagerStringIds.personal_information_protection_policy))
        val spanListeners: MutableList<ClickableTextUtils.OnTextClickListener> = java.util.ArrayList()
        spanListeners.add(object : ClickableTextUtils.OnTextClickListener {
            override fun onTextClick() {
                startPrivacyPolicy(activity)
            }
        })
        val alertDialog = a_2(activity)
        alertDialog.H2(false)
        alertDialog.Y4(ResourceUtils2.getStringRes(FileManagerStringIds.basic_function_title))
        alertDialog.R4(ResourceUtils2.getStringRes(FileManagerStringIds.basic_function_ok))
        alertDialog.S4(ResourceUtils2.getStringRes(FileManagerStringIds.basic_function_cancel))
        alertDialog.W4(ResourceUtils2.getStringRes(FileManagerStringIds.user_statement_basic_content))
        alertDialog.V4(
            ClickableTextUtils.createClickableText(
                activity,
                ResourceUtils2.getFormattedStringRes(
                    FileManagerStringIds.check_for_details,
                    ResourceUtils2.getStringRes(FileManagerStringIds.personal_information_protection_policy)
                ),
                spanStrList,
                spanListeners
            )
        )
        alertDialog.U4(object : a_2.e_2 {
            // Exit closes this dialog and returns the user to the full page, directly or after the
            // full page's dismiss has finished.
            override fun a() {
                FileLogger.warnWithTag(TAG, "basicFuncDialog -> onExitButtonClick")
                basicFunctionDialog?.dismiss()
                showOrDeferFullPage()
            }

            // Agreeing here reports true to the listener but stores no consent flags and does not
            // call onComplete.
            override fun b() {
                FileLogger.warnWithTag(TAG, "basicFuncDialog -> onBottomButtonClick")
                clearPendingAction()
                listener.onAgreeResult(true)
                basicFunctionDialog?.dismiss()
            }
        })
        alertDialog.setOnShowListener {
            FileLogger.debugWithTag(TAG, "basicFuncDialog OnShowListener")
            PredictiveBackUtils.registerDialogBackCallback(alertDialog)
        }
        // Cancelling returns to the full page, the same as exit.
        alertDialog.setOnCancelListener {
            showOrDeferFullPage()
        }
        // Back on key-up is consumed and passed to the handler that t4 returns, if there is one.
        alertDialog.setOnKeyListener { _, keyCode, event ->
            FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                alertDialog.t4()?.a()
                return@setOnKeyListener true
            }

            return@setOnKeyListener false
        }

        PredictiveBackUtils.registerDialogBackCallback(alertDialog)
        basicFunctionDialog = alertDialog
        alertDialog.v1()
        basicFunctionDialog?.window?.decorView?.setBackgroundColor(Color.WHITE)
    }

    /**
     * If the full page is still showing, its reshow is deferred into pendingAction, which runs
     * from its dismiss listener. Otherwise it is shown now. When fullPageDialog is null, nothing
     * happens.
     */
    private fun showOrDeferFullPage() {
        val dialog = fullPageDialog
        if (dialog != null && dialog.isShowing) {
            pendingAction = Runnable { resumeDialog() }
        } else {
            fullPageDialog?.show()
        }
    }

    /**
     * Builds the restricted-mode dialog offered after the user declines the full page, and stores
     * it in restrictedDialog.
     */
    private fun initRestrictedDialog(activity: Activity, listener: PrivacyPolicyListener) {
        FileLogger.debugWithTag(TAG, "initRestrictedDialog")
        val spanStrList: MutableList<String> = ArrayList()
        spanStrList.add(ResourceUtils2.getStringRes(FileManagerStringIds.personal_information_protection_policy))
        val spanListeners: MutableList<ClickableTextUtils.OnTextClickListener> = java.util.ArrayList()
        spanListeners.add(object : ClickableTextUtils.OnTextClickListener {
            override fun onTextClick() {
                startPrivacyPolicy(activity)
            }
        })
        val alertDialog = a_2(activity)
        alertDialog.H2(false)
        alertDialog.Y4(ResourceUtils2.getStringRes(FileManagerStringIds.basic_function_continue_title))
        alertDialog.R4(ResourceUtils2.getStringRes(FileManagerStringIds.basic_function_ok))
        alertDialog.S4(ResourceUtils2.getStringRes(FileManagerStringIds.btn_runtime_dialog_cancel))
        alertDialog.W4(ResourceUtils2.getStringRes(FileManagerStringIds.user_statement_limit_content))
        alertDialog.V4(
            ClickableTextUtils.createClickableText(
                activity,
                ResourceUtils2.getFormattedStringRes(
                    FileManagerStringIds.check_for_details,
                    ResourceUtils2.getStringRes(FileManagerStringIds.personal_information_protection_policy)
                ),
                spanStrList,
                spanListeners
            )
        )
        alertDialog.U4(object : a_2.e_2 {
            // The decor view is hidden before dismissing, so the activity's content is not seen
            // while it finishes.
            override fun a() {
                FileLogger.warnWithTag(TAG, "restrictedDialog -> onExitButtonClick")
                activity.window.decorView.visibility = View.INVISIBLE
                restrictedDialog?.dismiss()
                activity.finish()
            }

            // Continuing in restricted mode reports true and completes, but stores none of the
            // consent flags that the full page's agree stores.
            override fun b() {
                FileLogger.warnWithTag(TAG, "restrictedDialog -> onBottomButtonClick")
                listener.onAgreeResult(true)
                restrictedDialog?.dismiss()
                if (activity is Callback) {
                    activity.onComplete()
                }
            }
        })
        // Cancelling goes back to the full page so the user can choose again.
        alertDialog.setOnCancelListener {
            FileLogger.warnWithTag(TAG, "onCancel")
            fullPageDialog?.show()
        }
        alertDialog.setOnKeyListener { _, keyCode, event ->
            FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                alertDialog.t4()?.a()
                return@setOnKeyListener true
            }

            return@setOnKeyListener false
        }

        PredictiveBackUtils.registerDialogBackCallback(alertDialog)
        restrictedDialog = alertDialog
        // h1 may return null. The drag view is hidden only if the layout exists.
        val baseDialog: COUIPanelContentLayout? = alertDialog.h1()
        val dragView: ImageView? = baseDialog?.dragView
        dragView?.visibility = View.INVISIBLE
        restrictedDialog?.window?.decorView?.setBackgroundColor(Color.WHITE)
    }

    /**
     * The pending action is cleared after the reshow so it runs once per deferral.
     */
    private fun resumeDialog() {
        fullPageDialog?.show()
        pendingAction = null
    }

    /**
     * Opens the personal information page with an implicit intent. setPackage limits matching to
     * this app's own activities.
     */
    private fun startPrivacyPolicy(context: Context) {
        val intent = Intent(ACTION_PERSONAL_USER_INFORMATION)
        intent.setPackage(context.packageName)
        // If no activity handles the action, startActivity throws. The error is logged instead of
        // ending the flow.
        runCatching {
            context.startActivity(intent)
        }.onFailure {
            FileLogger.errorWithTag(TAG, "startPrivacyPolicy -> error cause ${it.message}")
        }
    }

    /**
     * Export-build dialog with a single statement. Here the listener hears the result from the
     * dismiss listener, not from the buttons.
     */
    private fun createPolicyDialogInternal(activity: Activity, listener: PrivacyPolicyListener): Dialog {
        val dialog = FullPageStatementDialog(activity)
        // This stays false unless agree runs first, so exit, Back and any other dismiss report
        // false.
        var agreedResult = false
        dialog.apply {
            setCanceledOnTouchOutside(false)
            v1()
            window?.decorView?.setBackgroundColor(Color.WHITE)

            T4(ContextCompat.getDrawable(activity, DrawableResources.ic_launcher_filemanager))
            X4(FileManagerStringIds.full_page_statement_statement_title)

            addExpStatementContent(this, activity)

            R4(activity.getString(FileManagerStringIds.color_runtime_dialog_ok_r))
            S4(activity.getString(FileManagerStringIds.btn_runtime_dialog_cancel))

            U4(object : a_2.e_2 {
                override fun a() {
                    FileLogger.debugWithTag(TAG, "onExitButtonClick")
                    // Hides the activity's content, dismisses (which reports false through the
                    // dismiss listener) and closes the activity.
                    activity.window.decorView.visibility = View.INVISIBLE
                    dismiss()
                    activity.finish()
                }

                override fun b() {
                    FileLogger.debugWithTag(TAG, "onBottomButtonClick")
                    // Must be set before dismiss(), because the dismiss listener reads it
                    // synchronously to report the result.
                    agreedResult = true
                    PrivacyPolicyControllerR.setAdditionalFunctionsAgreed(true)
                    PrivacyPolicyController.setAdsAgreed(true)
                    dismiss()

                    if (activity is Callback) {
                        activity.onComplete()
                    }
                }
            })

            // Every path that closes this dialog reports through this listener exactly as
            // agreedResult stands at that moment.
            setOnDismissListener {
                FileLogger.debugWithTag(TAG, "OnDismissListener")
                listener.onAgreeResult(agreedResult)
            }

            // Consumes Back on key-up and routes it to FullPageStatementDialog.onBackPressed,
            // which finishes the activity.
            setOnKeyListener { _, keyCode, event ->
                FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onBackPressed()
                    return@setOnKeyListener true
                }

                return@setOnKeyListener false
            }

            PredictiveBackUtils.registerDialogBackCallback(this)
        }

        return dialog
    }

    /**
     * Dialog used by the non-export full page. Pressing Back runs the base behaviour and then
     * finishes the host activity.
     */
    private class PolicyDialog(private val activity: Activity) : a_2(activity) {
        override fun onBackPressed() {
            super.onBackPressed()
            FileLogger.debugWithTag(TAG, "onBackPressed")
            activity.finish()
        }
    }

    /**
     * Dialog used on export builds. It has the same Back behaviour as PolicyDialog: run the base
     * behaviour, then finish the host activity.
     */
    private class FullPageStatementDialog(private val activity: Activity) : a_2(activity) {
        override fun onBackPressed() {
            super.onBackPressed()
            FileLogger.debugWithTag(TAG, "onBackPressed")
            activity.finish()
        }
    }
}
