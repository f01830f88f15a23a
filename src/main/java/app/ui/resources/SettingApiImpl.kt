/*
 * Implements ToolbarListener as a single shared object whose overrides only forward elsewhere: two
 * start setting activities and two hand toolbar setup and closing on outside touches to
 * FlexibleWindowUtil. Three carry ExportedApi names that differ from the override names.
 */
package app.ui.resources

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import api.ExportedApi
import app.ui.toolbar.ToolbarListener
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.utils.FileLogger
import com.velvatra.setting.ui.SettingActivity
import com.velvatra.setting.ui.function.SettingFunctionActivity

object SettingApiImpl : ToolbarListener {
    private const val TAG = "SettingApi"

    override fun onCreate(activity: Activity) {
        SettingFunctionActivity.start(activity, true)
    }

    @ExportedApi("setBarBackgroundColor")
    override fun applyToolbarLayout(
        toolbar: COUIToolbar,
        appBarLayout: View,
        decorView: View,
        configuration: Configuration,
        activity: AppCompatActivity
    ) {
        app.privacy2.FlexibleWindowUtil.setupFlexibleToolbar(
            toolbar,
            appBarLayout,
            decorView,
            configuration,
            activity
        )
    }

    @ExportedApi("startSettingActivity")
    override fun onResume(activity: Activity?) {
        FileLogger.debugWithTag(TAG, "startSettingActivity")
        // activity is nullable here and is passed on as is to SettingActivity.start.
        SettingActivity.start(activity)
    }

    @ExportedApi("setActionCloseFlexibleActivity")
    override fun bindToolbarView(decorView: View, activity: Activity) {
        // The decor view and activity go to FlexibleWindowUtil as given; this object keeps no
        // state between calls.
        app.privacy2.FlexibleWindowUtil.enableCloseOnTouchOutside(decorView, activity)
    }
}
