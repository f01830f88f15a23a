/*
 * Picks between the bundled asset list and the list from the other source, keeping whichever
 * reports the higher version; the asset copy wins a tie.
 */
package privacy

import android.content.Context

class AllowListProvider(private val context: Context) {
    private var cachedParser: AllowListParser? = null

    fun getAllowList(): Set<String> {
        return getParser().getOrLoadAllowList()
    }

    /**
     * The choice is made once and cached. Reading both versions here opens each source.
     */
    fun getParser(): AllowListParser {
        if (cachedParser == null) {
            cachedParser = run {
                val assetFirst =
                    AssetAllowListParser(context, "default_tracker_allow_list_config.xml")
                val privacyFirst =
                    PrivacyAllowListParser(context, "tracker_allow_list_config")
                if (assetFirst.version < privacyFirst.version) privacyFirst else assetFirst
            }
        }
        return cachedParser!!
    }
}
