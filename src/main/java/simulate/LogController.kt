package simulate

import android.app.Activity

/**
 * The simulate-click feature as the search results see it: opens a third-party app and walks its
 * pages by the app's click script to the file a search hit names.
 */
interface LogController {
    fun jumpToThirdAppAuto(activity: Activity, fileName: String, packageName: String)
}
