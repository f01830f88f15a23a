/*
 * Queries MediaStore file rows and turns each one into a MediaFileWrapper. Rows are dropped when
 * they lack a path or name, when the file is absent on versions before API 30, or when the name
 * fails the name filter. The constructor sets the URI, builds the selection string once and
 * registers the observer, so the selection stays fixed for the loader's life. The selection comes
 * from the keyword, or from FileListHelper's summary of the given or default formats, or for a
 * nonzero selection type from the single extension. When the scoped mode is off, a volume or path
 * condition is appended.
 */
package com.oplus.selronor

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.category2.FileListHelper
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import data.MediaFileWrapper
import filemanager.loader.BaseUriLoader
import app.animation.MediaUris
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import java.util.Locale

class FileTimeLoader(
    context: Context,
    uri: Uri?,
    private var keyword: String?,
    private var selectionType: Int,
    var extension: String?,
    private var mimeTypes: ArrayList<String>?
) :
    BaseUriLoader(context) {

    /**
     * Filled once by buildSelection during init and returned unchanged by getSelection.
     */
    private var mBaseQuerySelection = ""
    private var mSdcardStoragePath = VolumeEnvironment.resolveExternalSdDir(MyApplication.context)
    private val mIsScoped = FileManagerUtils.isEnabled()
    private var mSearchFileNameFilter: String? = null

    /**
     * The field initializers above run before this block, so mIsScoped and mSdcardStoragePath are
     * already set when buildSelection reads them.
     */
    init {
        setLoadUri(uri)
        buildSelection()
        super.registerObserver()
    }
    companion object {
        private const val TAG = "FileTimeLoader"
        private val PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE,
        )
        private val FILE_FORMATS: ArrayList<String> = ArrayList()

        /**
         * Loaded from the file_format string array when the companion is first used;
         * defaultFormats hands out this same list, not a copy.
         */
        init {
            val formats = MyApplication.context.resources.getStringArray(R.array.file_format)
            FILE_FORMATS.addAll(formats)
        }

        val defaultFormats: ArrayList<String>
            get() {
                return FILE_FORMATS
            }

        /**
         * Always returns a new list, so callers never hold FILE_FORMATS itself: a null or empty
         * input gives a copy of the defaults, otherwise an element-by-element copy of the input.
         */
        private fun copyOrDefault(mimeTypes: ArrayList<String>?): ArrayList<String> {
            val arrayList = ArrayList<String>()
            if (mimeTypes == null || mimeTypes.isEmpty()) {
                arrayList.addAll(defaultFormats)
            } else {
                for (str in mimeTypes) {
                    arrayList.add(str)
                }
            }
            return arrayList
        }
    }

    /**
     * Returns the URI given at construction, which is null if none was passed.
     */
    override fun getUri(): Uri? {
        if (getLoadUri() != null) {
            val baseUri = MediaUris.FILES_URI
        }
        return getLoadUri()
    }

    override fun getProjection(): Array<String> {
        return PROJECTION
    }

    override fun getSelection(): String? {
        return mBaseQuerySelection
    }

    override fun getSelectionArgs2(): Array<String>? {
        return null
    }

    override fun getObservedUris(): Array<Uri?>? {
        Logger2.warn("Not yet implemented")
        return null
    }

    /**
     * Columns are read by position, so their order must match PROJECTION: 0 id, 1 data path, 2
     * display name, 3 size, 4 date modified, 5 mime type.
     */
    override fun createFromCursor(cursor: Cursor, uri: Uri?): MediaFileWrapper? {
        val id = cursor.getInt(0)
        var path = cursor.getString(1)
        val displayName = cursor.getString(2)
        val size = cursor.getLong(3)
        // DATE_MODIFIED is stored in seconds; multiplying by 1000 gives milliseconds, e.g. 1500
        // becomes 1500000.
        val modifyTimeMillis = (cursor.getLong(4)) * 1000
        val mimeType = cursor.getString(5)

        var modifyTimeMillis1 = 0L
        // A zero stamp falls back to the file's own time from FileTimeUtil, or to 0 if that
        // returns null.
        if (modifyTimeMillis == 0L) {
            Logger2.debugWithTag(TAG, "dateModified is 0")
            modifyTimeMillis1 = FileTimeUtil.getFileTimeMillis(path) ?: 0
        }else{
            modifyTimeMillis1 = modifyTimeMillis
        }
        val mediaFileWrapper = MediaFileWrapper(
            id,
            path,
            displayName,
            mimeType,
            size,
            modifyTimeMillis1,
            MediaUris.FILES_URI
        )
        if (TextUtils.isEmpty(mediaFileWrapper.path) || TextUtils.isEmpty(mediaFileWrapper.displayName)) {
            Logger2.debugWithTag(TAG, "createFromCursor file is empty")
            return null
        }else {
            // Before API 30 the file is also checked on disk and missing ones are dropped; from
            // API 30 on this check is skipped.
            if (!AndroidVersionChecks.isAtLeastApi30() && !JavaFileHelper.exists2(mediaFileWrapper)) {
                Logger2.debugWithTag(TAG, "createFromCursor file not exists or isDirectory")
                return null
            }else {
                // Case-insensitive substring match in the default locale; e.g. the filter Rep
                // keeps annual_report.pdf.
                if (!mSearchFileNameFilter.isNullOrEmpty()
                    && !mediaFileWrapper.displayName!!.lowercase(Locale.getDefault())
                        .contains(mSearchFileNameFilter!!.lowercase(Locale.getDefault()))
                ) {
                    return null
                }
            }
        }
        return mediaFileWrapper
    }

    /**
     * Items are keyed by their MediaStore id; an item that is not a MediaFileWrapper throws
     * ClassCastException.
     */
    override fun keyOf(item: BaseFileBean): Any? {
        return (item as MediaFileWrapper).id
    }

    private fun buildSelection() {
        val selection = StringBuilder()
        // For type 0, a non-empty keyword is used as raw selection text; otherwise the summary of
        // the mime types or the defaults is used. Any other type uses only the extension,
        // lowercased and prefixed with a dot (PDF becomes .pdf). A null extension leaves the
        // selection empty.
        if (selectionType == 0) {
            if (!TextUtils.isEmpty(keyword)) {
                selection.append(keyword)
            } else {
                val fileListHelper = Injector.injectFactory<FileListHelper>()
                selection.append(fileListHelper?.buildSummary(copyOrDefault(mimeTypes)))
            }
        } else {
            extension?.let { str ->
                val arrayList = ArrayList<String>()
                arrayList.add(".${str.lowercase(Locale.getDefault())}")
                val fileListHelper = Injector.injectFactory<FileListHelper>()
                selection.append(fileListHelper?.buildSummary(copyOrDefault(arrayList)))
            }
        }
        // The AND is added only when a condition came before it, so an otherwise empty selection
        // starts with the volume or path clause alone.
        if (!mIsScoped) {
            if (!TextUtils.isEmpty(selection)) {
                selection.append(" AND ")
            }
            // Before API 30, rows are limited to the volume names external_primary or external.
            // From API 30 on, they are limited to paths that contain the SD card directory.
            if (!AndroidVersionChecks.isAtLeastApi30()) {
                selection.append(" ( ")
                selection.append("volume_name = 'external_primary'")
                selection.append(" or ")
                selection.append("volume_name = 'external'")
                selection.append(" ) ")
            } else {
                selection.append("_data LIKE '%${mSdcardStoragePath}%'")
            }
        }
        mBaseQuerySelection = selection.toString()
        Logger2.debugWithTag(TAG, "mBaseQuerySelection = $mBaseQuerySelection")
    }

}
