/*
 * Loads allow-list XML from a content provider row selected by xmlName and hands it to the base
 * parser as a UTF-8 stream. Each getInputStream call queries again and stores the text in xml. It
 * also sets version from the same row. Query failures are logged rather than thrown, and
 * getInputStream returns null while xml is empty.
 */
package com.oplus.tool.trackinglib

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets

class RemoteAllowListParser (
    private var context:Context,
    private val xmlName: String
) : BaseAllowListParser() {
    /**
     * Keeps the last loaded text; a later query that finds no row leaves it unchanged.
     */
    var xml: String = ""

    companion object {
        private val romUpdateUri: String by lazy {
            Uri.Builder().scheme("content")
                .authority("com.oplus.romupdate.provider.db")
                .path("update_list")
                .build()
                .toString()
        }
        /**
         * Column order matters: index 0 is read as version and index 1 as the XML text.
         */
        private val projection: Array<String> by lazy {
            arrayOf("version", "xml")
        }
    }

    override fun getInputStream(): InputStream? {
        // The load happens on every call, before the emptiness check decides between null and a
        // stream.
        loadXmlFromRemote()
        return if (TextUtils.isEmpty(xml)) {
           GLog.w("PrivacyAllowListParser", "getInputStream, xml is null")
            null
        } else {
            try {
                ByteArrayInputStream(xml.toByteArray(StandardCharsets.UTF_8))
            } catch (e: Exception) {
                GLog.e("PrivacyAllowListParser", "getInputStream, error: ", e)
                null
            }
        }
    }

    fun loadXmlFromRemote() {
        try {
            // Only the first matching row is read, and use closes the cursor. A null cursor skips
            // the block.
            context.contentResolver.query(
                Uri.parse(romUpdateUri),
                projection, "filterName=?",
                arrayOf(xmlName), null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    version = cursor.getInt(0)
                    val string = cursor.getString(1)
                    xml = string
                } else {
                    GLog.d("PrivacyAllowListParser", "loadXmlFromRemote, not found remote xml.")
                }
            }
        } catch (e: Exception) {
            // Any exception during the query is logged and swallowed, so xml and version keep
            // their earlier values.
            GLog.e("PrivacyAllowListParser", "loadXmlFromRemote, error:", e)
        }
    }
}
