package com.velvatra.setting.ui

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import app.clicklink.LinkSpan
import com.velvatra.common.ColorResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.PermissionUtils
import app.compat2.FeatureCompat
import app.animation.DisplayUtils
import app.privacy2.FlexibleWindowUtil
import java.util.Locale

object PrivacyPolicyUtils {

    /**
     * Open the FileManager-personal-information-protection policy page.
     *
     * @param activity the current activity
     * @param pageType private policy page type
     */
    @JvmStatic
    fun openPolicyPage(activity: Activity, pageType: Int) {
        // Delegates straight to startUserInformation, so the same action, package restriction and
        // error handling apply.
        startUserInformation(activity, pageType)
    }

    /**
     * Get the SpannableStringBuilder for the policy text.
     *
     * @param activity the current activity
     * @param contentStringId the string resource id containing %s placeholder
     * @return the SpannableStringBuilder with link
     */
    @JvmStatic
    fun getPolicySpannable(
        activity: Activity,
        contentStringId: Int,
    ): SpannableStringBuilder {
        val resource = activity.resources
        val privacyPolicy =
            resource.getString(FileManagerStringIds.personal_information_protection_policy)
        // The template must hold one %s, which receives the policy name. For example, "Read %s"
        // with "Policy" gives "Read Policy".
        val agreePolicy =
            String.format(Locale.getDefault(), resource.getString(contentStringId), privacyPolicy)

        val result = SpannableStringBuilder(agreePolicy)
        // The match is case-sensitive. In the "Read Policy" example the index is 5, so the link
        // covers 5 until 11.
        val index = agreePolicy.indexOf(privacyPolicy, 0, false)
        // Spans are added whenever the name is found, including at the first character. A miss (-1)
        // returns the plain text.
        if (index >= 0) {
            result.setSpan(
                    object : LinkSpan(activity) {
                        override fun onClick(widget: View) {
                            activity.let {
                                // Export versions show the privacy statement in place. Other
                                // versions open the policy page with page type 1.
                                if (FeatureCompat.isExportVersion()) {
                                    PermissionUtils.showPrivacyStatement(activity)
                                } else {
                                    openPolicyPage(activity, 1)
                                }
                            }
                            // Clears focus, pressed and selected state after the click so the link
                            // text does not stay highlighted.
                            widget.clearFocus()
                            widget.isPressed = false
                            widget.isSelected = false
                        }
                    },
                    index,
                    index + privacyPolicy.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Only the text before the name is greyed. Any text after the name keeps the default
            // colour.
            result.setSpan(
                    ForegroundColorSpan(
                            activity.getColor(ColorResources.text_color_black_alpha_60)
                    ),
                    0,
                    index,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return result
    }

    /**
     * Set up the system bar flags of a dialog's window.
     *
     * Configures the dialog's window to:
     * - Lay out fullscreen when requested
     * - Draw the system bar backgrounds
     * - Adjust status bar and navigation bar icon colors based on dark mode
     *
     * @param dialog The dialog to configure
     */
    @JvmStatic
    fun setupDialogWindow(activityContext: Context, dialog: Dialog, isPad: Boolean = false) {
        // A dialog without a window is left untouched.
        if (dialog.window == null) return
        val window = dialog.window
        val decorView = window?.decorView ?: null
        if (isPad) {
            // This replaces all existing visibility flags with the fullscreen layout flag. The
            // value is read back afterwards so the light-bar bits combine with it.
            decorView?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        var systemUiVisibility = decorView?.getSystemUiVisibility()
        val colorOsVersion = DisplayUtils.getColorOsVersion()
        // A reported version of 0 takes the same path as version 6 and above. Lower versions keep
        // their flags unchanged.
        if (colorOsVersion >= 6 || colorOsVersion == 0) {
            window?.addFlags(Int.MIN_VALUE)
            systemUiVisibility =
                    if (FileManagerUtils.isDarkMode(dialog.getContext())) {
                        // Dark mode clears both the light status-bar and light navigation-bar
                        // bits. Light mode sets only the status-bar bit and leaves the navigation
                        // bit as it was.
                        systemUiVisibility?.and(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())?.and(
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                        )
                    } else {
                        systemUiVisibility?.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    }
            systemUiVisibility?.let { decorView?.setSystemUiVisibility(it) }
        }
    }

    /**
     * Start the user information page.
     *
     * @param activity The current activity
     * @param pageType Page type to display
     */
    @JvmStatic
    fun startUserInformation(activity: Activity, pageType: Int) {
        try {
            val intent = Intent("oplus.filemanager.action.personal.user.information")
            // The action resolves only within this app's own package.
            intent.setPackage(activity.getPackageName())
            intent.putExtra("pageType", pageType)
            FlexibleWindowUtil.startFlexibleActivity(activity, intent)
        } catch (e: ActivityNotFoundException) {
            FileLogger.debugWithTag("PrivacyPolicyUtils", "start: " + e.message)
        }
    }
}
