package util

import com.velvatra.common.MyApplication
import com.velvatra.common.utils.TrackingUtils

/**
 * Usage events of the open-mode detail page.
 */
object DetailPageHelper {
    private const val EVENT_INSTALL_CLICK = "open_mode_install_click"

    /**
     * The install button of an app that is not installed yet was tapped.
     */
    @JvmStatic
    fun onInstallClicked() {
        TrackingUtils.reportFileOpenMode(MyApplication.getAppContext(), EVENT_INSTALL_CLICK, emptyMap<String, String>())
    }
}
