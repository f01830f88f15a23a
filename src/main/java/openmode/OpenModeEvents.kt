package openmode

import com.velvatra.common.MyApplication
import com.velvatra.common.utils.TrackingUtils

/**
 * Usage events of the open-mode settings: the app chosen for a file type changed.
 */
object OpenModeEvents {
    private const val EVENT_AUTOCAD_MODE_CHANGED = "open_mode_autocad_changed"
    private const val EVENT_XMIND_MODE_CHANGED = "open_mode_xmind_changed"

    @JvmStatic
    fun onAutocadModeChanged() = report(EVENT_AUTOCAD_MODE_CHANGED)

    @JvmStatic
    fun onXmindModeChanged() = report(EVENT_XMIND_MODE_CHANGED)

    private fun report(event: String) {
        TrackingUtils.reportFileOpenMode(MyApplication.getAppContext(), event, emptyMap<String, String>())
    }
}
