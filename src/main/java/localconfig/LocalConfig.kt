package localconfig

import android.content.Context

/**
 * The ad SDK's local settings. The strategy and ad server address is a setting
 * ([PREFS] / [KEY_SERVER_URL]) that points the SDK at a server; it is empty until set, and
 * then no ad is requested.
 */
object LocalConfig {
    const val PREFS = "ovas_local_config"
    const val KEY_SERVER_URL = "st_config_url"
    private const val KEY_UPLOAD_URL = "config_upload_url"

    @JvmStatic
    fun getUrl(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, "") ?: ""

    /** The config upload address of a banner: the server's upload path for [bannerUid]. */
    @JvmStatic
    fun replaceDefaultConfigUploadUrl(context: Context, bannerUid: String?): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val upload = prefs.getString(KEY_UPLOAD_URL, null) ?: (getUrl(context).trimEnd('/') + "/config/upload")
        return if (bannerUid.isNullOrEmpty()) upload else "$upload?uid=$bannerUid"
    }

    /** This SDK is the overseas one. */
    @JvmStatic
    fun isOverseas(): Boolean = true
}
