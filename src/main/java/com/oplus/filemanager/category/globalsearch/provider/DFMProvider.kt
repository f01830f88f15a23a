/*
 * Serves a read-only search provider with two query routes: URIs ending in dmp pass the selection
 * string to a DmpSearchApi search, and URIs ending in media run the selection against MediaStore's
 * external files table. onCreate must run first, because it builds the UriMatcher that query uses
 * to pick a route. Both routes copy their source rows into a MatrixCursor with the same eleven
 * columns from commonProjection. Each row is tagged with DATA_TYPE_MEDIA or DATA_TYPE_DMP so a
 * caller can tell where it came from. Insert, update, delete and getType change nothing.
 */
package com.oplus.filemanager.category.globalsearch.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.content.UriMatcher
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import app.compat2.FeatureCompat
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.RecallTypeReader
import com.velvatra.common.utils.getValueFromCursor
import dmp.DmpSearchApi

class DFMProvider : ContentProvider() {
    /**
     * Holds the output column names, and further down the column names read from the DMP cursor.
     * Both converters write values in the order of COMMON_PROJECTION, so any change to that list
     * must be mirrored in each rowValues array.
     */
    companion object ProjectionHolder {
        const val TAG = "DFMProvider"

        // columns
        const val ID = "_id"
        const val DATA = "_data"
        const val DISPLAY_NAME = "_display_name"
        const val SIZE = "_size"
        const val DATE_MODIFIED = "date_modified"
        const val MIME_TYPE = "mime_type"
        const val MEDIA_FORMAT = "format"
        const val DATA_TYPE = "data_type"
        const val RECALL_TYPE = "recall_type"
        const val HIGHLIGHT = "highlight"
        const val NAME_SELECTION = "_display_name=?"
        const val DMP_TYPE = "type"

        // URI MATCH Code
        const val DMP_MATCHCODE = 1
        const val MEDIA_MACTHCODE = 2

        /**
         * This is the schema of every cursor query returns. The caller's projection is only logged
         * and is never applied.
         */
        private val COMMON_PROJECTION = listOf(
            ID, DATA, DISPLAY_NAME, SIZE, DATE_MODIFIED, MIME_TYPE,
            MEDIA_FORMAT, DATA_TYPE, RECALL_TYPE, HIGHLIGHT, DMP_TYPE
        )
        val commonProjection: List<String>
            get() = COMMON_PROJECTION

        /**
         * These are the columns requested from MediaStore, and getCursorFromMediaCursor reads
         * exactly these seven by name.
         */
        private val MEDIA_PROJECT = arrayOf(
            ID, DATA, DISPLAY_NAME, SIZE, DATE_MODIFIED,
            MIME_TYPE, MEDIA_FORMAT
        )
        val mediaProjection: Array<String>
            get() = MEDIA_PROJECT

        // data type for provider
        const val DATA_TYPE_MEDIA = 0 // from Provider
        /**
         * Written into the data_type column: 0 for MediaStore rows and 1 for rows from the DMP
         * search.
         */
        const val DATA_TYPE_DMP = 1 // from DMP

        // index is for dmp cursor
        private const val IDENTIFICATION_INDEX = "identification"
        private const val ABSOLUTE_PATH_INDEX = "absolutePath"
        private const val FILENAME_INDEX = "filename"
        private const val SIZE_INDEX = "size"
        private const val TYPE_INDEX = "type"
        private const val BRIEF_TIME_INDEX = "lastModified"
        private const val HIGHLIGHT_INDEX = "highlight"
        /**
         * This column is read as a blob and decoded in getRecallType, not read through
         * getValueFromCursor.
         */
        private const val RECALL_TYPE_INDEX = "recallType"
    }

    /**
     * Resolved once when the provider object is constructed and may be null, so every call on it
     * goes through a null-safe call.
     */
    private val dortaVanApi: DmpSearchApi? = LazyResolver.injectFactory<DmpSearchApi>()
    private val exportDortaVanApi: DmpSearchApi? = LazyResolver.injectFactory<DmpSearchApi>()
    /**
     * Stays null until onCreate runs, and query relies on it to choose a route.
     */
    private var uriMatcher: UriMatcher? = null

    /**
     * Reports -1 rows, as update does. Insert and getType return null, so the provider accepts no
     * writes.
     */
    override fun delete(p0: Uri, p1: String?, p2: Array<String>?): Int {
        return -1
    }

    override fun getType(p0: Uri): String? {
        return null
    }

    override fun insert(p0: Uri, p1: ContentValues?): Uri? {
        return null
    }

    /**
     * Registers the dmp and media paths under both authorities, giving four URIs. Either authority
     * with path dmp maps to 1, and with path media maps to 2.
     */
    override fun onCreate(): Boolean {
        Log.i(TAG, "onCreate")
        uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("com.oneplus.filemanager.dmpprovider", "dmp", DMP_MATCHCODE)
        }
        uriMatcher?.addURI("com.coloros.filemanager.dmpprovider", "dmp", DMP_MATCHCODE)

        uriMatcher?.addURI("com.oneplus.filemanager.dmpprovider", "media", MEDIA_MACTHCODE)
        uriMatcher?.addURI("com.coloros.filemanager.dmpprovider", "media", MEDIA_MACTHCODE)
        return true
    }

    /**
     * Returns null for an unmatched URI. If uriMatcher is still null, matchCode is null rather
     * than NO_MATCH, so the first check passes and the when falls to its else branch, which also
     * returns null.
     */
    override fun query(uri: Uri, p1: Array<String>?, p2: String?, p3: Array<String>?, p4: String?): Cursor? {
        val matchCode = uriMatcher?.match(uri)
        if (matchCode == UriMatcher.NO_MATCH) {
            Log.e(TAG, "URI not match, uri $uri")
            return null
        }
        val projection = p1?.asList()
        val selectionArgs = p3?.asList()
        Log.d(TAG, "query start match $matchCode, uri $uri, projection $projection, selection $p2, selectionArgs $selectionArgs")
        return when (matchCode) {
            DMP_MATCHCODE -> {
                // True only when the feature is not disabled, the API resolved and isShouldLoadDMP
                // returns true. A null API gives null == true, which is false.
                val shouldLoadDmp =
                    if (!FeatureCompat.isDortaVanDisabled()
                        && dortaVanApi?.isShouldLoadDMP() == true
                    ) {
                        true
                    } else {
                        false
                    }
                handleDortaVan(matchCode, shouldLoadDmp, p2, p3, p4)
            }
            // The media route always returns a cursor, possibly empty, and never null.
            MEDIA_MACTHCODE -> handleMediaSearch(matchCode, p2, p3, p4)
            else -> null
        }
    }

    /**
     * Passes the selection, selection arguments and sort order straight to MediaStore's external
     * files URI. A null context, resolver or result cursor yields an empty eleven-column cursor.
     */
    private fun handleMediaSearch(matchCode: Int, p2: String?, p3: Array<out String>?, p4: String?): Cursor {
        Log.i(TAG, "handle meidaSearch start")
        val contentUri = MediaStore.Files.getContentUri("external")
        val cursor = context?.contentResolver?.query(contentUri, mediaProjection, p2, p3, p4)
        Log.i(TAG, "handle meidaSearch cursor count ${cursor?.count}")
        val outCursor = getCursorFromMediaCursor(cursor)
        Log.i(TAG, "handleMediaSearch end")
        return outCursor
    }

    /**
     * Only the selection string reaches the DMP search, as the query text; selection arguments and
     * sort order are not used. A selection made only of spaces still passes the emptiness check,
     * since it is trimmed only for the log.
     */
    private fun handleDortaVan(matchCode: Int, shouldLoadDmp: Boolean, p2: String?, p3: Array<out String>?, p4: String?): Cursor? {
        // Nothing is searched without DMP or without a selection
        Log.i(TAG, "handleDortaVan shouldLoadDmp $shouldLoadDmp, selection ${p2?.trim()}, NAME_SELECTION $NAME_SELECTION")
        if (!shouldLoadDmp || p2 == null || p2.isEmpty()) {
            return null
        }
        // initClient runs before getCursor, and the feature flag is checked again at each step. If
        // the flag reads disabled at the getCursor step, no search is made and an empty cursor is
        // returned.
        if (!FeatureCompat.isDortaVanDisabled()) {
            dortaVanApi?.initClient()
        }
        Log.i(TAG, "handleDortaVan start")
        val cursor = if (!FeatureCompat.isDortaVanDisabled()) dortaVanApi?.getCursor(p2) else null
        Log.i(TAG, "handleDortaVan cursor count ${cursor?.count}")
        val outCursor = getCursorFromDmpCursor(cursor)
        Log.d(TAG, "handleDortaVan end")
        return outCursor
    }

    override fun update(p0: Uri, p1: ContentValues?, p2: String?, p3: Array<out String>?): Int {
        return -1
    }

    /**
     * Copies each DMP row into the common schema. Example: a row with identification 5, filename
     * a.txt, size 120 and lastModified 1000 becomes [5, path, a.txt, 120, 1000, null, null, 1,
     * recallType, highlight, type], so mime_type and format stay null. The source cursor is closed
     * by use, and the result is never null despite the nullable return type.
     */
    private fun getCursorFromDmpCursor(cursor: Cursor?): Cursor? {
        val outCursor = MatrixCursor(commonProjection.toTypedArray())
        cursor?.use {
            if (it.count > 0) {
                while (cursor.moveToNext()) {
                    // _id, _data, _display_name, _size, date_modified, mime_type, format, additional info
                    val id = cursor.getValueFromCursor(IDENTIFICATION_INDEX, defaultValue = -1)
                    val data = cursor.getValueFromCursor<String>(ABSOLUTE_PATH_INDEX)
                    val displayName = cursor.getValueFromCursor<String>(FILENAME_INDEX)
                    val size = cursor.getValueFromCursor(SIZE_INDEX, defaultValue = -1L)
                    val dateModified = cursor.getValueFromCursor(BRIEF_TIME_INDEX, defaultValue = -1L)
                    val recallType = (cursor.getRecallType())
                    val highLight = cursor.getValueFromCursor<String>(HIGHLIGHT_INDEX)
                    // Reads the source column named type, which is also the name of the last
                    // output column.
                    val dmpType = cursor.getValueFromCursor(DMP_TYPE, defaultValue = -1)
                    Log.i(TAG, "getCursorFromDmpCursor id $id")
                    val rowValues = arrayOf(
                        id, data, displayName, size, dateModified,
                        null, null, DATA_TYPE_DMP, recallType, highLight, dmpType
                    )
                    outCursor.addRow(rowValues)
                }
            }
        }
        return outCursor
    }

    /**
     * Returns null when the recallType column is absent. Otherwise the raw blob from the current
     * row is handed to RecallTypeReader.
     */
    private fun Cursor.getRecallType(): Int? {
        val columnIndex = this.getColumnIndex(RECALL_TYPE_INDEX)
        var outPath: Int? = null
        if (columnIndex >= 0) {
            val inPath = this.getBlob(columnIndex)
            outPath = RecallTypeReader.read(inPath)
        }
        return outPath
    }

    /**
     * Copies MediaStore rows into the common schema. The first seven values come from the source,
     * data_type is 0, and recall_type, highlight and type are null. Example: a row with _id 7,
     * _display_name b.jpg and format 12288 becomes [7, path, b.jpg, size, date, mimeType, 12288,
     * 0, null, null, null].
     */
    private fun getCursorFromMediaCursor(cursor: Cursor?): Cursor {
        val outCursor = MatrixCursor(commonProjection.toTypedArray())
        cursor?.use {
            if (it.count > 0) {
                while (cursor.moveToNext()) {
                    // _id, _data, _display_name, _size, date_modified, mime_type, format, additional info
                    val id = cursor.getValueFromCursor(ProjectionHolder.ID, defaultValue = -1)
                    val data = cursor.getValueFromCursor<String>(ProjectionHolder.DATA)
                    val displayName = cursor.getValueFromCursor<String>(ProjectionHolder.DISPLAY_NAME)
                    val size = cursor.getValueFromCursor(ProjectionHolder.SIZE, defaultValue = -1L)
                    val dateModified = cursor.getValueFromCursor(ProjectionHolder.DATE_MODIFIED, defaultValue = -1L)
                    // An empty string is passed as the default for mime_type, while format gets no
                    // default.
                    val mimeType = cursor.getValueFromCursor<String>(ProjectionHolder.MIME_TYPE, defaultValue = "")
                    val format = cursor.getValueFromCursor<Int>(ProjectionHolder.MEDIA_FORMAT)
                    val rowValues = arrayOf(
                        id, data, displayName, size, dateModified,
                        mimeType, format, DATA_TYPE_MEDIA, null, null, null
                    )
                    outCursor.addRow(rowValues)
                }
            }
        }
        return outCursor
    }
}
