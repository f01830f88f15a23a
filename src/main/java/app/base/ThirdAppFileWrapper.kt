/*
 * Wraps one search result from another app as a file bean, copying the name, times, size and
 * source fields out of its SearchDataBean in the constructor. The file name also fills path, the
 * detect time fills dateModified, and the type and MIME type are derived from the name. The name
 * and source-name highlights are parsed once from the result's JSON highlight string. When parsing
 * fails or gives no item, each falls back to its plain text. equals and hashCode compare the name,
 * source, time, size and highlight fields, and toString lists them for logs.
 */
package app.base

import android.util.Log
import android.webkit.MimeTypeMap
import com.velvatra.common.bean.HighLightItem
import com.velvatra.common.bean.HighLightItems
import com.velvatra.common.bean.SearchResultBean
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import java.util.Locale

class ThirdAppFileWrapper(searchResultBean: SearchResultBean) : BaseFileBean() {
    companion object {
        private const val TAG = "ThirdAppFileWrapper"
    }

    /**
     * The key from the search result, read through getIdentification; equals and hashCode do not
     * use it.
     */
    private var identification: String = ""
    private var sourceName: String = ""
    private var sourcePackage: String = ""
    /**
     * These defaults of -1 and empty strings last only until init overwrites them from the search
     * result.
     */
    private var thirdFileTime: Long = -1L
    private var detectTime: Long = -1L
    private var fileSize: Long = -1L
    /**
     * Both highlight fields are assigned in init, so they are never null after construction.
     */
    private var titleHighLight: HighLightItem
    private var sourceNameHighLight: HighLightItem

    init {
        displayName = searchResultBean.searchDataBean.fileName
        localType = FileTypeHelper.getFileTypeFromName(displayName)
        // path is set to the file name, not to a file system location.
        path = searchResultBean.searchDataBean.fileName
        // dateModified takes the detect time, while the file's own time is kept separately in
        // thirdFileTime.
        dateModified = searchResultBean.searchDataBean.detectTime
        mimeType = FileTypeHelper.getMimeTypeFromName(displayName)
        size = searchResultBean.searchDataBean.fileSize
        identification = searchResultBean.identification
        sourceName = searchResultBean.searchDataBean.sourceName
        sourcePackage = searchResultBean.searchDataBean.sourcePackage
        thirdFileTime = searchResultBean.searchDataBean.fileTime
        detectTime = searchResultBean.searchDataBean.detectTime
        fileSize = searchResultBean.searchDataBean.fileSize
        titleHighLight = parseTitleHighLight(searchResultBean)
        sourceNameHighLight = parseSourceNameHighLight(searchResultBean)
        mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileTypeUtils.getFileExtension(displayName)?.lowercase(Locale.US))

        toString()
    }

    fun getIdentification(): String {
        return identification
    }

    fun getSourcePackage(): String {
        return sourcePackage
    }

    private fun parseSourceNameHighLight(searchResultBean: SearchResultBean): HighLightItem {
        val highLight = searchResultBean.highLight
        // Any exception thrown while parsing the JSON becomes null, which selects the fallback
        // item below.
        val highLightItems = runCatching { HighLightItems.parseFromJsonString(highLight) }.getOrNull()
        // The fallback is built from the source name and an empty string.
        return (highLightItems?.sourceNameHight ?: HighLightItem(searchResultBean.searchDataBean.sourceName, "")).apply {
            Log.i(TAG, "getSourcenameHighLight result $this")
        }
    }

    fun getTitleHighLight(): HighLightItem {
        return titleHighLight
    }

    private fun parseTitleHighLight(searchResultBean: SearchResultBean): HighLightItem {
        val highLight = searchResultBean.highLight
        val highLightItems = runCatching { HighLightItems.parseFromJsonString(highLight) }.getOrNull()
        return (highLightItems?.nameHighLight ?: HighLightItem(searchResultBean.searchDataBean.fileName, "")).apply {
            Log.i(TAG, "getTitleHighLight result $this")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Objects of any other class are never equal to this wrapper.
        if (javaClass != other?.javaClass) return false

        other as ThirdAppFileWrapper

        if (displayName != other.displayName) return false
        if (sourceName != other.sourceName) return false
        if (sourcePackage != other.sourcePackage) return false
        if (thirdFileTime != other.thirdFileTime) return false
        if (detectTime != other.detectTime) return false
        if (fileSize != other.fileSize) return false
        if (titleHighLight != other.titleHighLight) return false
        if (sourceNameHighLight != other.sourceNameHighLight) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, folded with multiplier 31 so equal wrappers give equal
        // hashes; a null display name contributes 0.
        var result = displayName?.hashCode() ?: 0
        result = 31 * result + sourceName.hashCode()
        result = 31 * result + sourcePackage.hashCode()
        result = 31 * result + thirdFileTime.hashCode()
        result = 31 * result + detectTime.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + titleHighLight.hashCode()
        result = 31 * result + sourceNameHighLight.hashCode()
        return result
    }

    override fun toString(): String {
        // Mixes the wrapper's own fields with inherited bean fields for log output.
        return "ThirdAppFileWrapper(mDisplayName=$displayName," +
                " mLocalType=$localType," +
                " sourceName=$sourceName," +
                " sourcePackageName=$sourcePackage," +
                " thirdFileTime=$thirdFileTime," +
                " detectTime=$detectTime," +
                " fileSize=$fileSize," +
                " titleHighLight=$titleHighLight, " +
                "mLocalType $localType, " +
                "mData: $path, " +
                "mDateModified $dateModified " +
                "mMimeType=$mimeType, " +
                "mSize=$size, " +
                "mFileWrapperViewType=$fileWrapperViewType, " +
                "mFileWrapperTypeNum=$fileWrapperTypeNum, " +
                "mHasLabel=$hasLabel, " +
                "originPackage=$originPackage)"
    }
}
