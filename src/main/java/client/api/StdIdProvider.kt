/*
 * Supplies the device's duid and ouid as a StdIdInfo read from CloudIdHelper, and mirrors them in
 * the default preferences when useCache is set. getFileProvider returns preference-cached ids at
 * once and starts a rebuild through LogManager.execute. getStateProvider builds synchronously when
 * nothing is held. buildStdId runs under the instance lock and skips work only once stdIdInfo
 * holds SDK-built ids.
 */
package client.api

import android.content.Context
import android.os.SystemClock
import identity.StdIdInfo
import openid.CloudIdHelper
import track.preference.TrackPreferences
import app.support2.LogManager

class StdIdProvider(private val context: Context, private val useCache: Boolean): ClientInfo {
    private val tag = "DefaultApkBuildInfo"
    private val duidKey = "duid"
    private val ouidKey = "ouid"
    override fun getPackageName(): String {
        return ""
    }

    private var stdIdInfo: StdIdInfo? = null

    // True while stdIdInfo holds the ids read from preferences and not yet rebuilt from the SDK.
    private var isCachedValue = false

    override fun getFileProvider(): StdIdInfo? {
        if (useCache && stdIdInfo == null) {
            // Use the cached ids right away and refresh them in the background
            val duid = TrackPreferences.getDefaultPreferences().getString(duidKey, "")
            val ouid = TrackPreferences.getDefaultPreferences().getString(ouidKey, "")
            // One non-blank id is enough. If both are blank, stdIdInfo stays null and a later
            // getStateProvider builds synchronously.
            if ((duid?.isBlank() == false) || (ouid?.isBlank() == false)) {
                isCachedValue = true
                stdIdInfo = StdIdInfo(duid, ouid)
            }
            LogManager.execute {
                buildStdId()
            }
        }
        return stdIdInfo
    }

    override fun getClientId(): String {
        return ""
    }

    override fun getStateProvider(): StdIdInfo? = stdIdInfo ?: run {
        buildStdId()
        return stdIdInfo
    }

    fun buildStdId() {
        synchronized(this) {
            // A value loaded from preferences does not count as built, so the SDK is still queried
            // even though stdIdInfo is set.
            if (stdIdInfo != null && !isCachedValue) {
                LogManager.getLogger().debug(
                    tag,
                    "StdIDSDK buildStdId but stdId is not null"
                )
                return
            }
            val begin = SystemClock.elapsedRealtime()
            CloudIdHelper.init(context)
            if (CloudIdHelper.isSupported()) {
                val duid = CloudIdHelper.getDuid(context)
                var ouid = ""
                // ouid stays an empty string when the status check is false, so stdIdInfo can hold
                // a real duid with a blank ouid.
                if (CloudIdHelper.getOuidStatus(context)) {
                    ouid = CloudIdHelper.getOuid(context)
                } else {
                    LogManager.getLogger().debug(
                        tag,
                        "getOUIDStatus is [" + CloudIdHelper.getOuidStatus(context) + "]"
                    )
                }
                stdIdInfo = StdIdInfo(duid, ouid)
                isCachedValue = false
                // A preference is written only when useCache is set and the stored value differs
                // from the fresh one.
                if (useCache && !TrackPreferences.getDefaultPreferences().getString(duidKey, "").equals(duid)) {
                    TrackPreferences.getDefaultPreferences().putString(duidKey, duid)
                }
                if (useCache && !TrackPreferences.getDefaultPreferences().getString(ouidKey, "").equals(ouid)){
                    TrackPreferences.getDefaultPreferences().putString(ouidKey, ouid)
                }
                if (TrackConfig.isDebugLogEnabled()) {
                    LogManager.getLogger().debug(
                        tag,
                        "stdId=[$stdIdInfo]"
                    )
                }
            } else {
                // stdIdInfo keeps whatever it held here, including preference ids with
                // isCachedValue still true.
                LogManager.getLogger().info(
                    tag,
                    ("StdIDSDK isSupported[" + CloudIdHelper.isSupported() + "]")
                )
            }
            // clear runs on both branches. The logged time is the elapsedRealtime difference in
            // milliseconds.
            CloudIdHelper.clear(context)
            val end = SystemClock.elapsedRealtime()
            LogManager.getLogger().debug(
                tag,
                "StdIDSDK get time=[" + (end - begin) + "]"
            )
        }
    }

}
