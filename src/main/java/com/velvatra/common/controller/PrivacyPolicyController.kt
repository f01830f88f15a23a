/*
 * Drives the privacy-policy consent flow and exposes static helpers that read and write the
 * related consent and feature-display preferences. createController picks the settings
 * implementation on API 30 and above, or the dialog implementation below that; subclasses supply
 * the dialog through createPolicyDialog. checkAgreed either reports agreement at once or stores
 * the caller's callback and shows the dialog. The dialog's result updates the process-wide agreed
 * flag and notifies bound listeners, the stored callback and the global listener, in that order,
 * before releaseDialog clears everything. The agreed flag, bound listeners and global listener
 * live in the companion object, so every instance shares them.
 */
package com.velvatra.common.controller

import android.app.Activity
import android.app.Dialog
import android.content.Context
import compat.PrivacyPolicyDialog
import app.compat2.FeatureCompat
import app.media.PrivacyPolicyControllerR as PrivacySettings
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PreferencesUtils

abstract class PrivacyPolicyController {

    private var callback: PrivacyPolicyListener? = null
    private var dialog: Dialog? = null

    interface PrivacyPolicyListener {
        /**
         * @param agree 是否同意
         * @param noLongerRemind “不再提示”，只有同意时有效
         */
        fun onAgreeResult(agree: Boolean, noLongerRemind: Boolean = true)
    }

    /**
     * May return null, in which case showPolicyDialog shows nothing and the stored callback is not
     * answered.
     */
    abstract fun createPolicyDialog(
        activity: Activity,
        callback: PrivacyPolicyListener
    ): Dialog?

    fun isActivityValid(activity: Activity?): Boolean {
        return null != activity && !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * 释放内存
     */
    fun releaseDialog() {
        FileLogger.debugWithTag(TAG, "onDestroy")
        // The dismiss listener is removed before dismissing so this dismissal triggers nothing,
        // and a throwing dismiss still lets the references below be cleared.
        dialog?.setOnDismissListener(null)
        try {
            dialog?.dismiss()
        } catch (_: Exception) {
        }
        dialog = null
        callback = null
        // Also clears the companion's bound and global listeners, so releasing any one controller
        // detaches the listeners registered for all of them.
        listeners?.clear()
        listeners = null
        globalListener = null
    }

    /**
     * When consent is still needed, the callback is stored and answered later from the dialog.
     * When the policy is not needed, agreed is set and the second check reports true at once.
     * Example: agreed false and hasAgreed true, so agreed becomes true, the callback gets true,
     * then releaseDialog runs.
     */
    fun checkAgreed(activity: Activity, callback: PrivacyPolicyListener) {
        if (!agreed) {
            if (isPolicyNeeded()) {
                this.callback = callback
                showPolicyDialog(activity)
            } else {
                agreed = true
            }
        }

        if (agreed) {
            FileLogger.debugWithTag(TAG, "checkPrivacyPolicyAgreed: Privacy policy has been agreed")
            callback.onAgreeResult(true)
            releaseDialog()
        }
    }

    //根据应用的具体实现，判断“同意”状态
    fun isPolicyNeeded(): Boolean = !hasAgreed()

    /**
     * Copies the additional-functions consent into both document-feature display keys, the same
     * ones setDocsFunctionShown writes.
     */
    fun syncAdditionalFunctions() {
        with(isAdditionalAgreed()) {
            FileLogger.debugWithTag(
                TAG,
                "processKdocAndTencentSwitchPreference hasAgreeAdditionalFunctions $this"
            )
            PreferencesUtils.putPreferences(
                null,
                "k_docs_function_show",
                this
            )
            PreferencesUtils.putPreferences(
                null,
                "tencent_docs_function_show",
                this
            )
        }
    }

    private fun resetAgreement() {
        resetPolicy()
    }

    fun showPolicyDialog(activity: Activity) {
        if (!isActivityValid(activity)) {
            FileLogger.errorWithTag(TAG, "showPolicyDialog isActivityValid = false")
            releaseDialog()
            return
        }

        val mPrivacyDialog = dialog
        // A dialog already on screen is kept, but checkAgreed has already replaced the stored
        // callback, so the running dialog answers the newest caller.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing) {
            FileLogger.debugWithTag(TAG, "showPolicyDialog, mPrivacyDialog is showing and return")
            return
        }

        val policyDialog = createPolicyDialog(
            activity,
            object : PrivacyPolicyListener {
                override fun onAgreeResult(agree: Boolean, noLongerRemind: Boolean) {
                    FileLogger.debugWithTag(
                        TAG,
                        "onAgreeResult: agree=" + agree + ", noLongerRemind=" + noLongerRemind + " mCallback = " + callback
                    )
                    // Only an agreement with noLongerRemind true resets the stored policy state;
                    // any other answer leaves it untouched.
                    if (agree && noLongerRemind) {
                        resetAgreement()
                    }
                    PrivacySettings.setRequestedAdditionalFunctions()
                    PrivacyPolicyController.agreed = agree

                    // All notifications happen before releaseDialog, which nulls the callback and
                    // the listener list. These calls pass only agree, so noLongerRemind takes its
                    // default of true.
                    listeners?.forEach {
                        it.onAgreeResult(agree)
                    }

                    callback?.onAgreeResult(agree)
                    globalListener?.onAgreeResult(agree)
                    releaseDialog()
                }
            }
        )
        dialog = policyDialog
        try {
            policyDialog?.show()
        } catch (e: Exception) {
            releaseDialog()
        }
    }

    companion object {
        private const val TAG = "PrivacyPolicyController"

        /**
         * Shared by all instances: set by checkAgreed and by the dialog result, and cleared only
         * by resetAgreed. While it is true, checkAgreed skips the dialog.
         */
        private var agreed: Boolean = false

        private var globalListener: PrivacyPolicyListener? = null

        fun setGlobalListener(activityPrivacyPolicyListener: PrivacyPolicyListener) {
            PrivacyPolicyController.globalListener = activityPrivacyPolicyListener
        }

        private var listeners: MutableList<PrivacyPolicyListener>? = null

        /**
         * The list is created on first bind and dropped by releaseDialog. Duplicates are kept, so
         * a listener bound twice is notified twice.
         */
        fun bindListener(privacyPolicyListener: PrivacyPolicyListener) {
            if (listeners == null) {
                listeners = ArrayList()
            }
            FileLogger.debugWithTag(
                TAG,
                "bindPrivacyPolicyListener"
                        + privacyPolicyListener
            )
            listeners?.add(privacyPolicyListener)
        }

        fun createController(): PrivacyPolicyController {
            return if (AndroidVersionChecks.isAtLeastApi30()) {
                PrivacySettings()
            } else {
                PrivacyPolicyDialog()
            }
        }

        fun isAdditionalAgreed(): Boolean = PrivacySettings.isAdditionalFunctionsAgreed()

        fun hasAgreed(): Boolean {
            return hasAgreedIn(MyApplication.getAppContext())
        }

        fun hasAgreePrivacy(context: Context = MyApplication.getAppContext()): Boolean = hasAgreedIn(context)

        /**
         * hasAgreedPrivacy and isAgreed are plain aliases of hasAgreed, which uses the application
         * context.
         */
        fun hasAgreedPrivacy(): Boolean = hasAgreed()

        fun isAgreed(): Boolean = hasAgreed()

        /**
         * Reads consent from the store that matches the API level, the same split createController
         * uses.
         */
        fun hasAgreedIn(context: Context): Boolean {
            return if (AndroidVersionChecks.isAtLeastApi30()) {
                PrivacySettings.hasAgreedPrivacy(context)
            } else {
                PrivacyPolicyDialog.shouldShowStatementDialog()
            }
        }

        fun isAdditionalFeatureShown(): Boolean {
            return PrivacySettings.isNetAgreed() || FeatureCompat.isFlagCEnabled()
        }

        /**
         * Either stored display flag (false when unset) or the additional-functions consent is
         * enough to return true.
         */
        fun hasFeedbackOrSearchEnabled(): Boolean {
            return PreferencesUtils.isPreferenceTrue(
                null,
                "feed_back_function_show",
                false
            ) || PreferencesUtils.isPreferenceTrue(
                null,
                "third_app_search_introduce_dialog_show",
                false
            ) || isAdditionalAgreed()
        }

        fun initAdditionalFunctions(context: Context) {
            if (AndroidVersionChecks.isAtLeastApi30()) {
                PrivacySettings.initPrivacyPrefs(context)
            } else {
                PrivacyPolicyDialog.resetStatementDialog(context)
            }
        }

        fun resetAgreed() {
            PrivacyPolicyController.agreed = false
        }

        /**
         * 设置设置项“附加功能”
         */
        fun setAdditionalAgreed(cancel: Boolean) {
            PrivacySettings.setAdditionalFunctionsAgreed(cancel)
        }

        fun resetPolicy() {
            if (AndroidVersionChecks.isAtLeastApi30()) {
                PrivacySettings.setShouldShowPolicy()
            } else {
                PrivacyPolicyDialog.saveStatementDialogState()
            }
        }

        fun setAdsAgreed(cancel: Boolean) {
            PrivacySettings.setNetAgreed(cancel)
        }

        /**
         * 设置金山云文档和腾讯文档是否展示
         */
        fun setDocsFunctionShown(cancel: Boolean) {
            PreferencesUtils.putPreferences(
                null, "tencent_docs_function_show",
                cancel
            )
            PreferencesUtils.putPreferences(
                null,
                "k_docs_function_show",
                cancel
            )
        }

        fun setFeedbackFunctionShown(cancel: Boolean) {
            PreferencesUtils.putPreferences(null, "feed_back_function_show", cancel)
        }
    }
}
