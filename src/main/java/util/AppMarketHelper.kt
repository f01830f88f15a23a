package util

import android.content.Context
import com.velvatra.fileoperate.open.FileActionOpen

/**
 * Sends the user to the app store's page of an app, to install it.
 */
object AppMarketHelper {
    @JvmStatic
    fun jumpToMarket(context: Context, pkgName: String) {
        FileActionOpen.UnknownFileManager.downloadApps(context, pkgName)
    }
}
