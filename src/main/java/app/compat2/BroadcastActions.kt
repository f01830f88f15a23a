/*
 * Resolves two broadcast action strings, each once on first access, by letting
 * ApiSelector.selectByLightOs pick between two fixed alternatives.
 */
package app.compat2

object BroadcastActions {
    val skinChangedAction: String by lazy {
        ApiSelector.selectByLightOs(
            { "oplus.intent.action.SKIN_CHANGED" },
            { "oppo.intent.action.SKIN_CHANGED" }
        ) as String
    }
    val mediaScanAction: String by lazy {
        ApiSelector.selectByLightOs(
            { "oplus.intent.action.MEDIA_SCAN_ALL" },
            { "oppo.intent.action.MEDIA_SCAN_ALL" }
        ) as String
    }
}
