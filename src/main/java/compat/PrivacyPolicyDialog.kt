/*
 * Shows a privacy consent dialog in one of two forms and reports whether the user agreed.
 * createPolicyDialog picks either a statement dialog with a check box or a content dialog with a
 * clickable policy link, depending on useStatementDialog. Both dialogs record the user's choice in
 * a local flag and report it to the listener only from their dismiss listener. The companion
 * object decides whether consent still needs showing and stores that it was given. It uses either
 * a local_config preference key or PrivacyPolicyControllerR, switched by the same compat flags.
 */
package compat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.widget.TextView
import app.compat2.FeatureCompat
import app.compat2.PropertyCompat
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.Callback
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferenceUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import dialog.StatementDialogBuilder
import app.media.PrivacyPolicyControllerR
import ui.span.ColorClickableSpan

class PrivacyPolicyDialog : PrivacyPolicyController() {
    override fun createPolicyDialog(
        activity: Activity,
        listener: PrivacyPolicyController.PrivacyPolicyListener
    ): Dialog = if (FeatureCompat.useStatementDialog()) {
        createStatementDialog(activity, listener)
    } else {
        createPrivacyContentDialog(activity, listener)
    }

    fun createPrivacyContentDialog(
        activity: Activity,
        listener: PrivacyPolicyController.PrivacyPolicyListener
    ): Dialog {
        // Inflated without a parent, since the view is handed to the dialog builder below.
        val container = activity.layoutInflater.inflate(
            LayoutResources.privacy_content,
            null
        )

        val link = container.findViewById<TextView>(IdResources.privacy_link)
        var titleText = activity.getString(FileManagerStringIds.privacy_policy_declare_title)
        var linkText = activity.getString(FileManagerStringIds.privacy_policy_link)
        // In right-to-left layouts a left-to-right mark goes before the title and after the link
        // text, fixing their direction at those ends.
        if (FeatureUtils.isRtl()) {
            titleText = "\u200e$titleText"
            linkText = "$linkText\u200e"
        }
        link.text = linkText

        val content = container.findViewById<TextView>(IdResources.privacy_policy_text)
        content.text = buildPrivacyText(activity, content)
        // The transparent highlight hides the background shown while the link span is pressed.
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        content.setHighlightColor(activity.resources.getColor(android.R.color.transparent))
        content.movementMethod = LinkMovementMethod.getInstance()

        // Set only by the positive button and read in the dismiss listener, which runs however the
        // dialog closes, so closing by back or the negative button reports false.
        var isConfirm = false

        return AlertDialogBuilder(activity).apply {
            setTitle(titleText)
            setView(container)
            setPositiveButton(FileManagerStringIds.privacy_policy_ok) { _, _ ->
                isConfirm = true
                if (activity is Callback) activity.onComplete()
            }
            setNegativeButton(FileManagerStringIds.btn_runtime_dialog_cancel) { _, _ ->
                activity.finish()
            }
            // Since the dialog is not cancelable, the key listener handles back itself: on
            // key-down it dismisses and finishes the activity, then returns false so the event is
            // not consumed.
            setCancelable(false)
            setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss()
                    activity.finish()
                }
                false
            }
            // The sync runs only after agreement, and before the listener learns the result.
            setOnDismissListener {
                if (isConfirm) {
                    syncAdditionalFunctions()
                }
                listener.onAgreeResult(isConfirm)
            }
        }.create()
    }

    fun createStatementDialog(
        activity: Activity,
        policyListener: PrivacyPolicyController.PrivacyPolicyListener
    ): Dialog {
        Logger2.debugWithTag("PrivacyPolicyControllerQ", "createStatementDialog()")

        // Both flags are written by the check box listener and read once, when the dialog is
        // dismissed.
        var isAgree = false
        val message = activity.getString(
            FileManagerStringIds.text_runtime_dialog_disc, activity.getString(
                FileManagerStringIds.file_mana_app_name
            ),
            activity.getString(
                FileManagerStringIds.text_runtime_write_external_storage
            )
        )
        // dialog first show, default no longer remind, check value=true.
        var noLongerRemind = true
        val builder = StatementDialogBuilder(activity).apply {
            setTitle(FileManagerStringIds.title_runtime_dialog_title)
            setMessage(message)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setPositiveButtonText(FileManagerStringIds.btn_runtime_dialog_ok)
            setNegativeButtonText(FileManagerStringIds.btn_runtime_dialog_cancel)
            // Positive records agreement and takes the box's state as the no-longer-remind choice.
            // Negative finishes the activity without touching either flag, so the dismiss report
            // stays false and true.
            setCheckBoxListener { which: Int, isChecked: Boolean ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        isAgree = true
                        noLongerRemind = isChecked
                        if (activity is Callback) activity.onComplete()
                    }

                    DialogInterface.BUTTON_NEGATIVE -> activity.finish()
                }
            }
            setCheckBoxLabels(
                FileManagerStringIds.text_security_alertdialog_statement,
                FileManagerStringIds.title_security_alertdialog_privacy
            )
            // The box starts checked only when shouldShowStatementLink returns true.
            setCheckBoxChecked(shouldShowStatementLink())
            setOnCancelAction {
                PermissionUtils.showPrivacyStatement(activity)
            }
        }

        // Outside-touch cancelling is turned off on the created dialog itself, and its dismiss
        // listener reports both flags.
        return builder.create().apply {
            setCanceledOnTouchOutside(false)
            setOnDismissListener {
                policyListener.onAgreeResult(isAgree, noLongerRemind)
            }
        }
    }


    /**
     * show link if eu version or jp version
     */
    fun shouldShowStatementLink(): Boolean {
        // The value compared is PropertyCompat.sdkLevel, matched against EUEX or JP ignoring case,
        // so jp gives true and CN gives false.
        val region = PropertyCompat.sdkLevel
        Logger2.debugWithTag("PrivacyPolicyControllerQ", "shouldShowStatementLink: region=$region")
        return "EUEX".equals(region, ignoreCase = true) || "JP".equals(region, ignoreCase = true)
    }

    /**
     * Builds the privacy text with a clickable privacy policy link.
     */
    fun buildPrivacyText(activity: Activity, container: TextView): CharSequence {
        val fileManager = activity.getString(
            FileManagerStringIds.file_manager_permission_privacy
        )
        // The name string is the third format argument, so it appears inside the message, where it
        // is found again below to place the link.
        val message = activity.getString(
            FileManagerStringIds.permission_privacy_declare_content,
            *arrayOf(
                activity.getString(
                    FileManagerStringIds.color_runtime_internet
                ),
                activity.getString(
                    FileManagerStringIds.color_runtime_external_storage
                ),
                fileManager
            )
        )
        // In RTL layouts the text is wrapped with left-to-right marks.
        val messageText =
            if (FeatureUtils.isRtl()) "\u200e$message\u200e" else message
        // Relies on the formatted message containing that name; the prepended RTL mark only shifts
        // the index by one. For the message Read X here with X as the name, the span covers 5 to
        // 6.
        val beginIndex = messageText.indexOf(fileManager)
        val linkLength = fileManager.length
        val clickSpan = ColorClickableSpan(activity)
        clickSpan.setClickListener { openPrivacyPolicy(activity) }
        val spannable = SpannableStringBuilder(messageText)
        // Exclusive bounds keep text inserted at either edge out of the link span.
        spannable.setSpan(
            clickSpan,
            beginIndex,
            beginIndex + linkLength,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    private fun openPrivacyPolicy(activity: Activity) {
        PermissionUtils.showPrivacyStatement(activity)
    }

    companion object {
        /**
         * Uses the application context, so it can be called without an activity.
         */
        fun shouldShowStatementDialog(): Boolean {
            return shouldShowStatement(MyApplication.appContext)
        }

        fun shouldShowStatement(context: Context): Boolean {
            // Without the statement dialog, the answer comes from
            // PrivacyPolicyControllerR.hasAgreedPrivacy with false as its second argument. With
            // the dialog but without the preference, the statement always shows.
            return if (FeatureCompat.useStatementDialog()) {
                // With the preference in use, the statement shows unless "cta_dialog_should_show"
                // is stored as false. A missing value reads true, so the statement shows.
                if (FeatureCompat.useStatementPreference()) {
                    PreferenceUtils.getBooleanFrom(
                        context,
                        "local_config",
                        "cta_dialog_should_show",
                        true
                    )
                } else {
                    true
                }
            } else {
                PrivacyPolicyControllerR.hasAgreedPrivacy(context, false)
            }
        }

        fun resetStatementDialog(context: Context) {
            if (FeatureCompat.useStatementDialog()) {
                if (FeatureCompat.useStatementPreference()) {
                    context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
                }
            } else {
                PrivacyPolicyControllerR.initPrivacyPrefs(context)
            }
        }

        fun saveStatementDialogState() {
            Logger2.debugWithTag("PrivacyPolicyControllerQ", "saveStatementDialogState()")
            // Writing false to cta_dialog_should_show makes shouldShowStatement return false
            // afterwards whenever the statement preference is in use.
            if (FeatureCompat.useStatementDialog()) {
                PreferenceUtils.putValue(
                    "local_config", "cta_dialog_should_show", false
                )
            } else {
                PrivacyPolicyControllerR.setShouldShowPolicy()
            }
        }
    }
}
