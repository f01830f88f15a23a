/*
 * Exposes a content provider whose only working entry point is call(), which another process uses
 * to fetch the app-switch configuration, deliver activity-enter events and request a data sync.
 * Every call first asks HansFreezeManager to keep the process running when its frozen delay time
 * reads 0. It then dispatches on the method name to AppSwitchManager or DataSyncUtil. Only the
 * config request returns a Bundle of its own; the other methods fall through to super.call, and
 * the CRUD overrides are stubs.
 */
package com.coloros.filemanager.appswitch

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.coloros.filemanager.appswitch.bean.AppSwitchConfig
import com.coloros.filemanager.appswitch.util.DataSyncUtil
import com.velvatra.common.utils.HansFreezeManager
import com.oplus.app.OplusAppEnterInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppSwitchProvider : ContentProvider() {
    companion object {
        const val TAG = "AppSwitchProvider"
        const val REQUEST_APP_SWITCH_CONFIG = "request_app_switch_config"
        const val NOTIFY_APP_SWITCH_UPDATE = "notify_app_switch_update"
        const val NOTIFY_APP_INDEX_SYNC_WORK = "syncIndexData"

        const val KEY_PROVIDER_NAME = "providerName"
        const val KEY_EVENT_NAME = "eventName"
        const val KEY_TARGET_NAME = "targetName"
        const val KEY_SOURCE_INFO = "sourceInfo"
        const val EVENT_ACTIVITY_ENTER = "activityEnter"
        const val EVENT_ACTIVITY_EXIT = "activityExit"
        const val KEY_PACKAGE_LIST = "packageList"
        const val KEY_ACTIVITY_LIST = "activityList"
        const val EVENT_APP_ENTER = "appEnter"
        const val EVENT_APP_EXIT = "appExit"
        const val SYNC_TYPE_1 = 1
        const val SYNC_TYPE_2 = 2
    }

    override fun onCreate(): Boolean {
        Log.d(TAG, "AppSwitchProvider onCreate")
        return true
    }

    override fun call(method: String, arg: String?, extra: Bundle?): Bundle? {
        Log.i(TAG, "call method $method, arg $arg, extra $extra")
        // Runs before dispatch, so the freeze check happens for every method name, including
        // unknown ones.
        checkAndDelayFroozen(context)
        when (method) {
            REQUEST_APP_SWITCH_CONFIG -> {
                return onRequestAppSwitchConfig(method, arg, extra)
            }

            NOTIFY_APP_SWITCH_UPDATE -> {
                onAppSwitchCalled(extra)
            }

            NOTIFY_APP_INDEX_SYNC_WORK -> {
                context?.let {
                    onSyncDataMethodCalled(it, method, arg, extra)
                }
            }
        }
        // Reached for the update and sync methods and for any unrecognised name. The base
        // ContentProvider.call returns null, so these callers get no data back.
        return super.call(method, arg, extra)
    }

    private fun checkAndDelayFroozen(context: Context?) {
        context?.let {
            // A delay is requested only when getFrozenDelayTime2 returns 0. Any other value leaves
            // the freeze state untouched.
            if (HansFreezeManager.getInstance().getFrozenDelayTime2(it) == 0L) {
                HansFreezeManager.getInstance().keepBackgroundRunning2(context)
                Log.i(TAG, "checkAndDelayFroozen request delay freeze")
            }
        }
    }

    private fun onAppSwitchCalled(extra: Bundle?) {
        val providerName = extra?.getString(KEY_PROVIDER_NAME, null)
        val eventName = extra?.getString(KEY_EVENT_NAME, null)
        val targetName = extra?.getString(KEY_TARGET_NAME, null)
        Log.i(
            TAG,
            "onAppSwitchCalled $providerName, eventName $eventName, targetName $targetName"
        )
        // Only activityEnter is acted on. appEnter, appExit, activityExit and unknown events are
        // only logged above.
        when (eventName) {
            EVENT_ACTIVITY_ENTER -> {
                // On API 33 and later the class-typed getParcelable overload is used, since
                // earlier releases offer only the untyped one. A missing or null sourceInfo skips
                // processing entirely.
                val sourceInfo: OplusAppEnterInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    extra?.getParcelable(KEY_SOURCE_INFO, OplusAppEnterInfo::class.java)
                } else {
                    extra?.getParcelable(KEY_SOURCE_INFO)
                }
                sourceInfo?.let {
                    AppSwitchManager.processAppEnterInfo(it)
                    Log.i(TAG, "onAppSwitchCalled $EVENT_ACTIVITY_ENTER $sourceInfo")
                }
            }
        }
    }

    private fun onRequestAppSwitchConfig(method: String?, arg: String?, extra: Bundle?): Bundle {
        // Initialises the manager lazily when no config exists yet, so even the first request can
        // return data. If initialisation still leaves the config null, both lists are sent as
        // empty ArrayLists rather than left out.
        if (AppSwitchManager.getAppSwitchConfig() == null) {
            AppSwitchManager.initWithService(true)
        }
        val packages = listOfNotNull(AppSwitchManager.getAppSwitchConfig()?.packages)
        val activity = listOfNotNull(AppSwitchManager.getAppSwitchConfig()?.activities)
        Log.i(
            TAG, "onRequestAppSwitchConfig method $method, packages $packages, activity $activity"
        )
        return Bundle().apply {
            putStringArrayList(
                KEY_PACKAGE_LIST,
                ArrayList(AppSwitchManager.getAppSwitchConfig()?.packages ?: emptyList())
            )
            putStringArrayList(
                KEY_ACTIVITY_LIST,
                ArrayList(AppSwitchManager.getAppSwitchConfig()?.activities ?: emptyList())
            )
        }
    }

    private fun onSyncDataMethodCalled(
        context: Context,
        method: String?,
        arg: String?,
        extra: Bundle?
    ) {
        Log.i(
            TAG, "onSyncDataMethodCalled method $method, arg $arg, extras $extra"
        )
        // The sync runs on the IO dispatcher, so call() returns at once. The caller gets neither a
        // result nor a completion signal.
        GlobalScope.launch(Dispatchers.IO) {
            DataSyncUtil.onSyncDataMethodCalled(context)
        }
    }

    /**
     * The provider serves no rows. delete and update report 0 affected, while query, insert and
     * getType return null.
     */
    override fun delete(uri: Uri, arg1: String?, arg2: Array<out String>?): Int {
        return 0
    }

    override fun getType(arg0: Uri): String? {
        return null
    }

    override fun insert(arg0: Uri, arg1: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        arg1: Array<out String>?,
        arg2: String?,
        arg3: Array<out String>?,
        arg4: String?
    ): Cursor? {
        return null
    }

    override fun update(uri: Uri, arg1: ContentValues?, arg2: String?, arg3: Array<out String>?): Int {
        return 0
    }
}
