/*
 * Helpers for activities shown in a flexible window. They choose an orientation value from how
 * many action menu views a window holds, close a fixed set of settings activities when the user
 * taps outside the window, tint the toolbar, app bar and root view in dark mode, and start
 * activities with flexible-window options. enableCloseOnTouchOutside, setupFlexibleToolbar and
 * startFlexibleActivity first check FeatureCompat.isSupportFlexibleWindow and return or fall back
 * when it is false. findOrientation checks isFixedOrientation instead.
 */
package app.privacy2

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import app.compat2.FeatureCompat
import app.res.ThemeAttrs
import com.garberex.appcompat.toolbar.COUIActionMenuView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.setting.ui.SettingActivity
import com.velvatra.setting.ui.about.SettingAboutActivity
import com.velvatra.setting.ui.function.SettingFunctionActivity
import com.velvatra.setting.ui.opensourcelicense.OpenSourceActivity
import com.velvatra.setting.ui.privacy.SettingPrivacyActivity
import com.oplus.flexiblewindow.FlexibleWindowManager

object FlexibleWindowUtil {

    /**
     * These are matched against the simpleName of each activity in MyApplication.getExtraList, so
     * matching is by simple class name only. The string entry names an activity whose class is not
     * referenced here.
     */
    private val activityNames = arrayOf(
        SettingActivity::class.java.simpleName,
        SettingAboutActivity::class.java.simpleName,
        SettingFunctionActivity::class.java.simpleName,
        SettingPrivacyActivity::class.java.simpleName,
        OpenSourceActivity::class.java.simpleName,
        "UserInformationListActivity"
    )


    @JvmStatic
    fun findOrientation(decorView: ViewGroup): Int {
        // A fixed orientation returns 1 without walking the view tree.
        if (FeatureCompat.isFixedOrientation()) {
            return 1
        }
        val actionViewCounts = countActionViews(decorView)
        var orientation = 1
        FileLogger.d("FlexibleWindowUtil",
            "findOrientation actionViewCount:$actionViewCounts ")
        // The result is 2 when there is exactly one action menu view in an LTR layout, or when the
        // count is anything other than one in an RTL layout. For example, count 1 in LTR gives 2,
        // count 1 in RTL gives 1, count 2 in RTL gives 2, and count 0 in LTR gives 1.
        if (actionViewCounts == 1) {
            if (!FileManagerUtils.isRtl()) {
                orientation = 2
            }
        } else if (FileManagerUtils.isRtl()) {
            orientation = 2
        }

        FileLogger.d("FlexibleWindowUtil",
            "findOrientation Utils.isRtl():" + FileManagerUtils.isRtl()
                + " orientation:" + orientation)
        return orientation
    }

    /**
     * Depth-first walk: a COUIActionMenuView adds 1 and its children are not searched, while any
     * other ViewGroup is descended into.
     */
    private fun countActionViews(parent: ViewGroup): Int {
        var actionViewCounts = 0
        val childCount = parent.childCount
        FileLogger.d("FlexibleWindowUtil",
            "countActionViewOnWindow parent:$parent  childCount:$childCount")

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is COUIActionMenuView) {
                actionViewCounts += 1
            } else if (child is ViewGroup) {
                actionViewCounts += countActionViews(child)
            }
        }
        return actionViewCounts
    }

    @JvmStatic
    fun isTouchOutside(activity: Activity, event: MotionEvent): Boolean {
        // Coordinates are truncated to int. A touch counts as outside only when it lies beyond the
        // decor bounds by more than the window touch slop; with slop 16 and width 1000, x = 1017
        // is outside but x = 1016 is not.
        val x = event.x.toInt()
        val y = event.y.toInt()
        val slop = ViewConfiguration.get(activity).scaledWindowTouchSlop
        val decorView = activity.window.decorView
        return x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop
    }

    @JvmStatic
    fun enableCloseOnTouchOutside(decorView: View, activity: Activity) {
        if (!FeatureCompat.isSupportFlexibleWindow()) {
            FileLogger.d("FlexibleWindowUtil",
                "setActionCloseFlexibleActivity not support ,no need set action")
            return
        }
        // The platform close-on-outside-touch is turned off, so the listener below does the
        // closing. It finishes every matching activity in the extra list, not only this one.
        activity.setFinishOnTouchOutside(false);
        decorView.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                val touchOutside = isTouchOutside(activity, event)
                if (touchOutside) {
                    val activities = MyApplication.getExtraList()
                    for (item in activities as List<Activity>) {
                        if (activityNames.contains(item::class.java.simpleName)) {
                            item.finish()
                        }
                    }
                }
            }
            return@setOnTouchListener false
        }
    }


    @JvmStatic
    fun setupFlexibleToolbar(
        toolbar: COUIToolbar,
        appBarLayout: View,
        decorView: View,
        configuration: Configuration,
        activity: AppCompatActivity,
    ) {
        if (!FeatureCompat.isSupportFlexibleWindow()) {
            FileLogger.w("FlexibleWindowUtil","unsupport flexible window, return")
            return
        }
        // Light mode returns before setSupportActionBar, so the toolbar becomes the action bar
        // here only in dark mode on devices that support flexible windows.
        if (!FileManagerUtils.isDarkMode(activity)) {
            FileLogger.w("FlexibleWindowUtil","lightMode no need to set, return")
            return
        }
        //先判断当前的状态
        val isFlexibleActivitySuitable =
            FlexibleWindowManager.isFlexibleActivitySuitable(configuration)
        activity.setSupportActionBar(toolbar)
        FileLogger.w("FlexibleWindowUtil",
            "isFlexibleActivitySuitable: ${isFlexibleActivitySuitable}")
        // A flexible-suitable configuration gets the elevated-with-card background; otherwise the
        // plain background is used. The same colour goes to all three views.
        if (isFlexibleActivitySuitable) {
            applyBackgroundColor(toolbar,
                appBarLayout,
                decorView,
                ThemeAttrs.couiColorBackgroundElevatedWithCard,
                activity)
        } else {
            applyBackgroundColor(toolbar,
                appBarLayout,
                decorView,
                ThemeAttrs.couiColorBackground,
                activity)
        }
    }

    /**
     * Resolves the theme attribute colorId against the activity once for each of the three views.
     */
    private fun applyBackgroundColor(
        mainBar: COUIToolbar,
        appbar: View,
        rootView: View,
        colorId: Int,
        activity: Activity,
    ) {
        mainBar.setBackgroundColor(ColorUtils.getAttrColor(activity, colorId))
        appbar.setBackgroundColor(ColorUtils.getAttrColor(activity, colorId))
        rootView.setBackgroundColor(ColorUtils.getAttrColor(activity, colorId))
    }

    @JvmStatic
    fun startFlexibleActivity(activity: Activity, intent: Intent) {
        if (FeatureCompat.isSupportFlexibleWindow()) {
            // The saved position comes from the "flexible_Window_Position" preference. The bundle
            // is attached to a basic ActivityOptions through setExtraBundle; without support, the
            // intent starts with no options.
            val bundle = Bundle()
            bundle.putInt("androidx.activity.FlexiblePosition",
                PreferenceUtils.getInt(key = "flexible_Window_Position"))
            bundle.putBoolean("androidx.activity.StartFlexibleActivity", true)
            bundle.putBoolean("androidx.activity.FlexibleDescendant", true)
            val options = ActivityOptions.makeBasic()
            activity.startActivity(intent,
                FlexibleWindowManager.getInstance().setExtraBundle(options, bundle))
        } else {
            activity.startActivity(intent)
        }
    }
}
