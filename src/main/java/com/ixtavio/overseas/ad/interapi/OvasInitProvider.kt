/*
 * Uses a content provider's creation hook, which Android runs at app startup before
 * Application.onCreate, to set up the ad SDK. The provider serves no data: query, insert and
 * getType return null, and update and delete report zero rows. onCreate stores the application
 * context synchronously. It then, on an IO coroutine, logs process and SDK version details for dev
 * builds and registers lifecycle callbacks.
 */
package com.ixtavio.overseas.ad.interapi

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.ad.overseas.base.utils.DeepLinkLauncher
import com.ixtavio.ad.overseas.base.utils.ThrowableUtils
import com.ixtavio.overseas.ad.api.AdLoaderManager
import com.ixtavio.overseas.ad.cmn.base.utils.ProcessUtils
import com.ixtavio.overseas.ad.entry.api.OverseasAdLifeCycleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OvasInitProvider : ContentProvider() {

    private val logTag = "OvasInitContentProvider"

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun onCreate(): Boolean {
        try {
            // Runs on the calling thread, so the application context is stored before the
            // background work below starts.
            AppContext.init(this.context?.applicationContext)

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    if (AdLoaderManager.getInstance().isDevSDK()) {
                        Log.i(
                            logTag,
                            "onCreate ===> process: ${ProcessUtils.getProcessName(context)}, " +
                                    "sdk versionName:${DeepLinkLauncher.getVersionName()}, " +
                                    "sdk versionCode:${DeepLinkLauncher.getVersionCode()}"
                        )
                    }
                    //用于生命周期回调
                    OverseasAdLifeCycleManager.registerLifecycle(context!!)
                } catch (t: Throwable) {
                    // The launched block runs later on another thread, so the outer try cannot
                    // catch its failures; they are logged here instead.
                    Log.i(logTag, ThrowableUtils.getStackTraceString(t))
                }
            }
        } catch (t: Throwable) {
            Log.i(logTag, ThrowableUtils.getStackTraceString(t))
        }
        // Reports success even when setup failed, so startup continues.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

}
