/*
 * Supplies allow-list XML to the AllowListParser base class from a content provider row whose
 * filterName equals xmlName. Each openInputStream call queries the provider, passes the row's
 * version to setVersion, stores its xml column in xmlContent, then wraps that text as a UTF-8 byte
 * stream, returning null when the text is empty.
 */
package privacy

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.oplus.tool.trackinglib.GLog
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets

/**
 * Responsible for parsing privacy allow list
 */
class PrivacyAllowListParser(
    private var context: Context,
    private val xmlName: String
) : AllowListParser() {

    companion object {
        private const val TAG = "PrivacyAllowListParser"

        private val UriStr by lazy {
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.oplus.romupdate.provider.db")
                .path("update_list")
                .build().toString()
        }

        private val ColumnNames by lazy {
            arrayOf("version", "xml")
        }
    }

    /**
     * Kept across calls, so a failed or empty query still serves the previously loaded text; empty
     * means nothing has loaded yet.
     */
    var xmlContent = ""

    override fun openInputStream(): InputStream? {
        loadXmlFromRemote()
        if (TextUtils.isEmpty(xmlContent)) {
            GLog.e(TAG, "getInputStream, xml is null")
            return null
        }
        return try {
            ByteArrayInputStream(xmlContent.toByteArray(StandardCharsets.UTF_8))
        } catch (ex: Exception) {
            GLog.f(TAG, "getInputStream, error: ", ex)
            null
        }
    }

    private fun loadXmlFromRemote() {
        // An unstable client lets a dying provider surface as a caught exception rather than
        // ending this process; it is closed in finally.
        context.contentResolver.acquireUnstableContentProviderClient(Uri.parse(UriStr))?.let {
            try {
                val cursor = it.query(
                    Uri.parse(UriStr),
                    ColumnNames,
                    "filterName=?",
                    arrayOf(xmlName),
                    null,
                    null
                )
                cursor?.use { temp ->
                    if (temp.moveToFirst()) {
                        // Indexes follow ColumnNames: 0 is version, 1 is xml.
                        setVersion(temp.getInt(0))
                        xmlContent = temp.getString(1)
                    } else {
                        GLog.b(TAG, "loadXmlFromRemote, not found remote xml.")
                    }
                }
            } catch (tr: Exception) {
                GLog.f(TAG, "loadXmlFromRemote, error:", tr)
            } finally {
                it.close()
            }
        }
    }
}
