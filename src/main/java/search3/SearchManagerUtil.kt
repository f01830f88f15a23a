package search3

import android.content.Context
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.oplus.dmp.sdk.InitConfig
import com.oplus.dmp.sdk.SearchManager
import com.oplus.dmp.sdk.client.SearchClient

/**
 * Encapsulates SearchManager access so it is only used where it is supported.
 */
object SearchManagerUtil {
    /**
     * Evaluated once, when the object is first loaded. While it is false, every method below
     * returns null or false without touching SearchManager.
     */
    @JvmField
    val supported = AndroidVersionChecks.isAtLeastApi34()

    /**
     * Get SearchManager client.
     * Caller should check the returned value for null.
     */
    @JvmStatic
    fun getClientByName(clientName: String): SearchClient? {
        if (!supported) return null
        try {
            return SearchManager.getInstance().getClient(clientName)
        } catch (e: Exception) {
            // The exception is only logged at debug level and becomes null, so callers cannot tell
            // a failed lookup from an unsupported device.
            FileLogger.debugWithTag(
                "SearchManagerUtil",
                "getClientWrapper error ${e.message}"
            )
            return null
        }
    }

    /**
     * Get SearchManager client.
     * Caller should check the returned value for null.
     */
    @JvmStatic
    fun getClientByNames(name1: String, name2: String): SearchClient? {
        if (!supported) return null
        try {
            return SearchManager.getInstance().getClient(name1, name2)
        } catch (e: Exception) {
            FileLogger.debugWithTag(
                "SearchManagerUtil",
                "getClientWrapper error ${e.message}"
            )
            return null
        }
    }

    /**
     * Get SearchManager instance.
     * Caller should check the returned value for null.
     */
    @JvmStatic
    fun getSearchManager(): SearchManager? = if (!supported) null else SearchManager.getInstance()

    /**
     * Initialize **synchronously** the SearchManager.
     */
    @JvmStatic
    fun initSearchManager(context: Context, initConfig: InitConfig): Boolean {
        if (!supported) return false
        try {
            return SearchManager.getInstance().initSync(context, initConfig)
        } catch (e: Exception) {
            // False here covers unsupported devices, a failed initSync and a thrown exception
            // alike.
            FileLogger.debugWithTag(
                "SearchManagerUtil",
                "initSyncWrapper error ${e.message}"
            )
            return false
        }
    }
}
