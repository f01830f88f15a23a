/*
 * Helpers for a file picker. One turns a colon-separated document id into a path under external
 * storage. The other adds the URI grant flags that a result Intent needs for the picker action.
 */
package filepicker

import android.content.Intent
import android.os.Environment
import com.velvatra.common.utils.Logger2
import java.io.IOException

object FilePickerUtil {
    @JvmStatic
    fun getPathFromDocumentId(documentId: String): String? {
        return try {
            // Only the part after the first colon is used, so "x:Download/a.txt" gives the storage
            // root plus "/Download/a.txt" and "x:a:b" keeps just "a"; an id with no colon throws
            // on split[1] and yields null.
            val split = documentId.split(":")
            if (split[1].isNotEmpty()) Environment.getExternalStorageDirectory().absolutePath + "/" + split[1] else null
        } catch (th: Throwable) {
            null
        }
    }

    // Adds the URI permission flags that fit the picker action; unknown actions get read, write and persistable
    @JvmStatic
    fun grantUriPermissions(data: Intent, action: String?) {
        // A null action skips the when block, and each matched action returns early, so the
        // fallback flags below are reached only for null or unmatched actions.
        if (action != null) {
            try {
                when (action) {
                    "android.intent.action.CREATE_DOCUMENT" -> {
                        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        data.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        data.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        return
                    }
                    "android.intent.action.OPEN_DOCUMENT" -> {
                        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        data.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        data.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        return
                    }
                    "android.intent.action.OPEN_DOCUMENT_TREE" -> {
                        // Only the tree action adds the prefix grant, which covers URIs under the
                        // chosen tree as well as the tree itself.
                        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        data.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        data.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        data.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                        return
                    }
                    "android.intent.action.GET_CONTENT" -> {
                        // GET_CONTENT grants read access only, with no write or persistable flag.
                        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        return
                    }
                }
            } catch (e: IOException) {
                Logger2.errorWithTag("FilePickerUtil", "grantUriPermissionData e:$e")
                return
            }
        }
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        data.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        data.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
    }
}
