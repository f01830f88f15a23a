package core

import android.content.Context
import android.net.ConnectivityManager
import com.heytap.nearx.track.internal.common.content.AppContext
import com.oplus.nearx.track.internal.common.TrackEnv
import region.RegionHelper

/**
 * The tracking SDK's view of the app for its remote config: the app's context, the server
 * environment NearxTrackHelper.init was given, the phone's region and whether a network is up.
 */
object AppConfig {
    @JvmStatic
    fun getContext(): Context = com.velvatra.common.AppContext.getContext()

    @JvmStatic
    fun getEnv(): TrackEnv = AppContext.env

    @JvmStatic
    fun isRelease(): Boolean = getEnv() == TrackEnv.RELEASE

    @JvmStatic
    fun isNetworkAvailable(): Boolean =
        (getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetwork != null

    /** The region the app's own config products are asked for. */
    @JvmStatic
    fun getRegion(): String = RegionHelper.getRegion(getContext())

    /** The region the products shared by all apps (global domains, global config) are asked for: the phone's too. */
    @JvmStatic
    fun getGlobalRegion(): String = getRegion()
}
