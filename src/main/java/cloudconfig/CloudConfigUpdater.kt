package cloudconfig

import android.content.Context

/** Notes the region the ad SDK's cloud config was last asked for. */
object CloudConfigUpdater {
    @JvmStatic
    fun update(context: Context, region: String?) {
        context.getSharedPreferences(CloudConfigReader.PREFS, Context.MODE_PRIVATE).edit()
            .putString("region", region).putLong("update_time", System.currentTimeMillis()).apply()
    }
}
