/*
 * Holds archive detection data and external storage paths. Hex header prefixes map to integer
 * archive type codes next to a list of archive extensions; storage paths are computed lazily on
 * first read.
 */
package app.category

import android.os.Environment
import android.util.ArrayMap
import java.io.File

object PathConfig {

        // Hex header prefixes of archive files, mapped below to archive type codes
        val signatureKeyA =
            "526172"
        val signatureKeyB =
            "504b3"
        val signatureKeyC =
            "757374"

        /**
         * Keyed by the prefixes above; looking up any other string gives null.
         */
        val signatureTypes = ArrayMap<String, Int>().apply {
            put(signatureKeyA, 4)
            put(signatureKeyB, 1)
            put(signatureKeyC, 3)
        }
        val archiveExtensions = ArrayList<String>().apply {
            add(".rar")
            add(".zip")
            add(".jar")
            add(".7z")
        }


    val downloadDirs = arrayOf("Download/OWork/")
    private val externalRootLazy = lazy { Environment.getExternalStorageDirectory().absolutePath }
    val externalRoot: String by externalRootLazy
    /**
     * Built from externalRoot, so reading it also resolves that value; a root of /sdcard gives
     * /sdcard/Download/Remote PC Control.
     */
    private val remotePcControlDirLazy = lazy {  "$externalRoot${File.separator}Download${File.separator}Remote PC Control" }
    val remotePcControlDir: String by remotePcControlDirLazy
}
