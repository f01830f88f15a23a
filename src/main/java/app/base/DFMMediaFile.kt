package app.base

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import com.oplus.filemanager.dfm.DFMManager
import java.io.File
import java.util.Locale
import org.apache.commons.io.FilenameUtils

/**
 * DFM file instance extend from [BaseFileBean],
 * add more info for files: Remote info
 */
class DFMMediaFile(valeId:Int,valuePath:String?,
                        valueDisplayName: String?, valueMimeType: String?,
                        valueSize: Long, valueDateModified: Long) : BaseFileBean() {

    /**
     * Remote File UID
     */
    val id = valeId

    /**
     * Path of the file on the remote device
     */
    val remotePath = valuePath

    private var cachedPath: String = ""

    private var cachedUri: Uri? = null

    /**
     * Backing value of [dateModified]
     */
    private var dateModified3: Long = 0

    override var dateModified: Long
        get() = dateModified3
        set(value) {
            this.dateModified3 = value
        }

    init {
        this.displayName = valueDisplayName
        this.size = valueSize
        this.dateModified = valueDateModified
        this.mimeType = valueMimeType

        // Falls back to 1 when the extension gives no known type.
        this.localType =
            FileTypeHelper.getFileType(FilenameUtils.getExtension(displayName)) ?: 1

        // Lowercased with Locale.US so "PDF" and "pdf" match and the device locale cannot change
        // the letters.
        this.mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            FileTypeUtils.getFileExtension(displayName)?.lowercase(Locale.US)
        )

    }

    /**
     * Returns [remotePath] joined with the DFM mount path, cached after the first call
     */
    override fun resolvePath(path: String?): String? {
        // The path argument is ignored. An empty result is not kept, so it is resolved again on
        // the next read.
        if (TextUtils.isEmpty(cachedPath)) {
            cachedPath = resolveRemotePath(this.remotePath ?: "")
        }
        return cachedPath
    }

    override fun resolveUri(uri: Uri?): Uri? {
        if (cachedUri == null) {
            // Reads path, which resolves and caches the mount path first. A null result is
            // requested again next time.
            cachedUri = DFMManager.getAuthorizedUri(this.path ?: "", MyApplication.getAppContext())
        }
        return cachedUri
    }

    private fun joinPath(path: String, prefix: String): String {
        // Both "/a/b" and "a/b" with prefix "/mnt" give "/mnt/a/b".
        return if (path.startsWith(File.separator)) {
            prefix + path
        } else {
            prefix + File.separator + path
        }
    }

    /**
     * getter the path of current file under the DFM mount path
     * @param   value   path of the remote file, returned as is when there is no mount path
     */
    private fun resolveRemotePath(value: String): String {
        val mountPath = DFMManager.safeMountPath
        // Without a mount path the remote path is returned unchanged.
        if (mountPath == null) {
            return value
        }
        return joinPath(value, mountPath)
    }

    /**
     * equal files must also have the same [id]
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Base fields must match as well as the id.
        if (!super.equals(other)) return false
        other as DFMMediaFile
        return id == other.id
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return "DFMMediaFile(id=$id, remotePath=$remotePath)"
    }

}
