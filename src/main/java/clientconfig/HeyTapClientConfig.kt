package clientconfig

import android.content.Context
import android.content.SharedPreferences
import app.net.plugin.ClientConfig
import netcore.Logger2
import java.util.Locale

/**
 * The client settings of an HTTP DNS set-up: the account id as token, the app's package and
 * version as user agent, the device's region.
 */
class HeyTapClientConfig(
    private val context: Context,
    private val logger: Logger2,
    private val heyTapId: String?,
    val allUseGlsbKey: Boolean,
    private val prefs: SharedPreferences
) : ClientConfig {
    override fun getDomain(): String = ""

    override fun getToken(): String = heyTapId.orEmpty()

    override fun setListener(onDomainChanged: Function0<*>?) {}

    override fun getUserAgent(): String {
        val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
        return "${context.packageName}/${version.orEmpty()}"
    }

    override fun isDebug(): Boolean = false

    override fun getRegion(): String = Locale.getDefault().country
}
