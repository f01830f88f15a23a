package clientconfig

import android.content.Context
import app.net.plugin.ConfigInfo
import netcore.Logger2
import java.util.Locale

/** The app as the HTTP DNS server sees it: its package (the endpoint) and the device's region. */
class HeyTapConfigInfo(private val context: Context, private val logger: Logger2) : ConfigInfo {
    override fun getAppId(): String = context.packageName

    override fun getRegion(): String = Locale.getDefault().country

    override fun getAppKey(): String = ""

    override fun getEndpoint(): String = context.packageName
}
