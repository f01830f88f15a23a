/*
 * Holds the metadata of one file entry: name, size, modification time, MIME type, local type and
 * list-wrapper fields. Reads of path and uri pass the stored value through the overridable
 * resolvePath and resolveUri hooks, so a subclass can compute them. Several properties are aliases
 * that read and write another one: data for path, localFileUri for uri, recallType for
 * wrapperTypeNumValue, and fileWrapperLabelValue for fileWrapperLabel. checkExists asks
 * JavaFileHelper on the IO dispatcher under a one-second timeout. Equality and hashing come from
 * the metadata fields, not from identity.
 */
package app.base

import android.net.Uri
import com.velvatra.common.base.HighLightEntity
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Base bean holding the common fields of a file entry.
 */
open class BaseFileBean() {

    /**
     * The setter stores the raw value, but every read returns resolveUri(field), so an override
     * decides what callers see.
     */
    var uri: Uri? = null
        get() = resolveUri(field)

    /**
     * As with uri, reads go through resolvePath(field), and the base version returns the stored
     * value unchanged.
     */
    var path: String? = null
        get() = resolvePath(field)

    open var displayName: String? = null
    open var size: Long = 0
    open var dateModified: Long = 0

    var mimeType: String? = null
    var selected = false

    val isSelected: Boolean
        get() = isFolder()

    /**
     * Local file type, 2 marks a folder
     */
    open var localType: Int = 1

    var fileWrapperLabel: Int? = null

    var fileWrapperViewType: Int? = null

    var fileWrapperTypeNum: Int? = null
    var hasLabel = false

    /**
     * 额外存储的参数
     */
    var extra: Long = 0

    /**
     * The base rule is localType == 2, and subclasses may widen it.
     */
    open fun isFolder(): Boolean {
        return localType == 2
    }

    var isDir = false
    var localPath: String? = null
    var thumbnailPath: String? = null
    var originPackage: String? = null

    var durationCode = 0L
    var label: String? = null
    var highLight: HighLightEntity? = null

    /**
     * MIME type of the file
     */
    var mediaType: String? = null


    /**
     * Resolves the value returned by [path], subclasses may map it
     */
    open fun resolvePath(path: String?): String? {
        return path
    }

    open fun resolveUri(uri: Uri?): Uri? {
        return uri
    }

    /**
     * The same value as [path] and [uri], under the names that callers of the older bean read.
     */
    open var data: String?
        get() = path
        set(value) {
            // This writes the raw backing field through path's setter, so reading data back yields
            // resolvePath's result, which a subclass may change.
            path = value
        }

    var localFileUri: Uri?
        get() = uri
        set(value) {
            uri = value
        }

    var timestamp: Long = 0
    var weight = 0L

    /**
     * A folder (local type 2).
     */
    val isSpecialFile: Boolean
        get() = isFolder()

    var wrapperTypeNumValue: Int = -1

    /** The search recall type under the name RecallFileBean sets; the search results read it as wrapperTypeNumValue. */
    var recallType: Int?
        get() = wrapperTypeNumValue
        set(value) {
            // A null is stored as -1, the default, so recallType never reads back as null.
            wrapperTypeNumValue = value ?: -1
        }

    /**
     * The base returns 0 whatever wrapperTypeNumValue holds.
     */
    open val wrapperTypeNum: Int
        get() = 0

    /**
     * Delegates to [fileWrapperLabel]
     */
    var fileWrapperLabelValue : Int?
        get() = fileWrapperLabel
        set(value) {fileWrapperLabel = value}

    /**
     * A TimeoutCancellationException after 1000 ms is logged and turned into false, while any
     * other exception from exists2 reaches the caller.
     */
    suspend fun checkExists(): Boolean {
        return try {
            withTimeout(1000) {
                withContext(Dispatchers.IO) { JavaFileHelper.exists2(this@BaseFileBean) }
            }
        } catch (e: TimeoutCancellationException) {
            FileLogger.debugWithTag(TAG, "checkExist timeout")
            false
        }
    }


    /**
     * This alias behaves exactly like checkExists.
     */
    suspend fun checkExist(): Boolean = checkExists()

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Because javaClass is compared, a subclass instance never equals a plain BaseFileBean,
        // even with matching fields.
        if (javaClass != o?.javaClass) return false
        val that = o as BaseFileBean
        // This compares resolved paths through the getter, not the raw backing fields.
        if (path != that.path) return false
        if (mimeType != that.mimeType) return false
        if (isSelected != that.isSelected) return false
        if (displayName != that.displayName) return false

        if (size != that.size) return false
        return dateModified == that.dateModified
    }

    /**
     * Only fields that equals also checks are hashed, so equal beans hash alike, and Kotlin's
     * nullable hashCode gives 0 for a null mimeType or displayName.
     */
    override fun hashCode(): Int {
        var result = mimeType.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + dateModified.hashCode()
        return result
    }

    override fun toString(): String {
        return "BaseFileBean(" +
                "mLocalFileUri=$uri, " +
                "mData=$path, " +
                "mDisplayName=$displayName, " +
                "mSize=$size, " +
                "mDateModified=$dateModified, " +
                "mMimeType=$mimeType, " +
                "mLocalType=$localType, " +
                "fileWrapperLabel=$fileWrapperLabel, " +
                "mFileWrapperViewType=$fileWrapperViewType, " +
                "mFileWrapperTypeNum=$fileWrapperTypeNum, " +
                "mHasLabel=$hasLabel, " +
                "originPackage=$originPackage" +
                ")"
    }

    companion object {
        /**
         * This is the log tag for the timeout message in checkExists.
         */
        private const val TAG = "BaseFileBean"
    }

}
