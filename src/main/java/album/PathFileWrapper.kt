/*
 * Builds a web file entry from an absolute path by reading the file's attributes from disk once,
 * during construction. The path is stored first and its last segment is kept as the name, so
 * loadFileAttributes can derive size, dates, display name, extension and type codes from them;
 * directories get an empty format and type code 2.
 */
package album

import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.Logger2
import com.oplus.fileservice.bean.WebFileBean
import app.web.WebFileHelper
import category.formatDate
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import org.apache.commons.io.FilenameUtils

class PathFileWrapper(absolutePath: String) : WebFileBean() {
    private val fileName: String?

    init {
        mFilePath = absolutePath
        fileName = if (mFilePath.isNullOrEmpty()) {
            null
        } else {
            File(mFilePath).name
        }
        // Must run after mFilePath and fileName are set, since it reads both; if reading the
        // attributes throws, the error is logged and the fields keep their defaults.
        loadFileAttributes()
    }

    fun loadFileAttributes() {
        if (!mFilePath.isNullOrEmpty()) {
            try {
                val fileAttr: BasicFileAttributes =
                    Files.readAttributes(File(mFilePath).toPath(), BasicFileAttributes::class.java)
                if (fileAttr != null) {
                    mFileSize = fileAttr.size()
                    mLastModifyDate = formatDate(fileAttr.lastModifiedTime().toMillis())
                    mDateModified = fileAttr.lastModifiedTime().toMillis()
                    mFileFormat = FilenameUtils.getExtension(fileName)
                    if (fileAttr.isDirectory) {
                        mFileName = fileName
                        mFileFormat = ""
                        mFileType = "files"
                    } else {
                        // Files drop the extension from the name, e.g. photo.jpg gives name photo
                        // and format jpg.
                        mFileName = FilenameUtils.getBaseName(fileName)
                        mFileType = WebFileHelper.INSTANCE.getFileType(mFileFormat)
                    }
                    val typeCode: Int = if (fileAttr.isDirectory) {
                        2
                    } else {
                        // Unknown extensions fall back to type code 1.
                        FileTypeHelper.getTypeCode(mFileFormat) ?: 1
                    }

                    mLocalType = typeCode

                }
            } catch (ex: java.lang.Exception) {
                Logger2.w(TAG, "Failed to read attributes, " + ex.message)
            }
        }
    }

    companion object {
        private const val TAG = "PathFileWrapper"
    }
}
