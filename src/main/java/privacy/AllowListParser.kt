/*
 * Reads an XML stream supplied by a subclass and turns it into a set of lowercased directory paths
 * plus a version number. Subclasses supply only openInputStream, and each parse opens a fresh
 * stream, so the list and the version come from separate reads. Both results are cached lazily:
 * the set is filled on first use while it is empty, and the version is read once while it still
 * holds -1.
 */
package privacy

import android.util.Xml
import com.oplus.tool.trackinglib.GLog
import java.io.InputStream
import java.util.Locale
import org.xmlpull.v1.XmlPullParser

abstract class AllowListParser {
    abstract fun openInputStream(): InputStream?

    private var versionCode: Int = -1

    var allowList = hashSetOf<String>()
        private set

    /**
     * Parsing is triggered only while the set is empty, so a source that yields no items is parsed
     * again on every call.
     */
    fun getOrLoadAllowList(): Set<String> {
        if (allowList.isEmpty()) {
            parseAllowList()
        }
        return allowList
    }

    val version: Int
        get() {
            if (versionCode == -1) {
                versionCode = parseVersion()
            }
            GLog.b(TAG, "getVersion, versionCode=" + versionCode)
            return versionCode
        }

    /**
     * Each start tag named item, in any case, that has a dir attribute adds that value in
     * lowercase; other tags are skipped. An error stops the loop but keeps the entries already
     * added, and a second call adds to the same set.
     */
    fun parseAllowList() {
        openInputStream()?.use { inputStream ->
            try {
                val parser = Xml.newPullParser()
                parser.setInput(inputStream, null)
                var eventType = parser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> parseItemDir(parser)?.let { path ->
                            allowList.add(path.lowercase(Locale.ROOT))
                        }

                        else -> {}
                    }
                    eventType = parser.next()
                }
            } catch (e: Exception) {
                GLog.e(TAG, "parseContent, error: $e")
            }
        }
    }

    fun parseItemDir(parser: XmlPullParser): String? {
        return if ("item".equals(parser.name, true)) {
            parser.getAttributeValue(null, "dir")
        } else null
    }

    /**
     * The first TEXT event after a start tag named exactly version is parsed, so
     * <version>12</version> gives 12. It returns 0 when there is no stream or no version tag, or
     * when that text is not a plain integer, such as " 12".
     */
    fun parseVersion(): Int {
        openInputStream()?.use { inputStream ->
            try {
                val parser = Xml.newPullParser()
                parser.setInput(inputStream, null)
                var eventType = parser.eventType
                var isVersionTag = false
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> if ("version" == parser.name) isVersionTag = true
                        XmlPullParser.TEXT -> if (isVersionTag) return parser.text.toInt()
                    }
                    eventType = parser.next()
                }
            } catch (e: Exception) {
                GLog.f(TAG, "parserVersion, error:", e)
            }
        }
        return 0
    }

    fun setVersion(version: Int) {
        this.versionCode = version
    }

    companion object {
        private const val TAG = "PrivacyAllowListParser"
    }
}
