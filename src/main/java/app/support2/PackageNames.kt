package app.support2

import client.api.AppConfig2
import org.json.JSONObject

/** The head of a balance upload: the app id and package, and the head switch of the app's config. */
object PackageNames {
    @JvmStatic
    fun buildHead(appId: Long, headConfig: Long): JSONObject = JSONObject()
        .put("\$app_id", appId)
        .put("\$package_name", AppConfig2.getContext().packageName)
        .put("\$head_switch", headConfig)
}
