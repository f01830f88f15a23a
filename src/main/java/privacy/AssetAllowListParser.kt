/*
 * Supplies the allow-list XML from the app's assets under the given name. A missing or unreadable
 * asset is logged and yields null, which leaves the list empty and the version 0.
 */
package privacy

import android.content.Context
import com.oplus.tool.trackinglib.GLog
import java.io.InputStream

class AssetAllowListParser(private val context: Context, private val xmlName: String) : AllowListParser() {

    override fun openInputStream(): InputStream? {
        return try {
            context.assets.open(xmlName)
        } catch (e: Exception) {
            GLog.f(TAG, "getInputStream, error: ", e)
            null
        }
    }

    companion object {
        private const val TAG = "PrivacyAllowListParser"
    }
}
