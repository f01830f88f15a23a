package cloudconfig

import android.content.Context

/** The ad SDK's cloud-controlled server address of a brand, as the last cloud update stored it. */
object CloudConfigReader {
    const val PREFS = "ovas_cloud_config"

    @JvmStatic
    fun getUrl(context: Context, brand: String?, overseas: Boolean): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("st_url_${brand}_$overseas", "") ?: ""
}
