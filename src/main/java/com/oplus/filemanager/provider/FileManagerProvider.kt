/*
 * Dispatches every ContentProvider operation to a ContentProviderDelegate chosen by URI. A static
 * UriMatcher maps URIs to codes, and a static map turns codes into delegate classes. The
 * companion's init runs registerProviders on the search, file-label and preview groups when the
 * class is first loaded. Each operation builds a new delegate by reflection and hands it the Room
 * database's SupportSQLiteOpenHelper and the context. onCreate must run first so the database is
 * set. When no delegate can be built, the int-returning operations return -1 and the others return
 * null.
 */
package com.oplus.filemanager.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.provider.ContentProviderDelegate
import app.provider2.FileLabelProviders
import app.provider2.PreviewProviders
import app.provider2.SearchProviders
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import com.oplus.filemanager.room.AppDatabase
import java.util.HashMap

/**
 * Provider for accessing the database of FileManager.
 */
class FileManagerProvider : ContentProvider() {

    /**
     * This stays null until onCreate runs; while it is null, getDatabaseForUri returns null and
     * every operation fails.
     */
    private var mRoomDBHelper: AppDatabase? = null

    companion object {
        private const val TAG = "FileMangerProvider"

        /**
         * URIs that match nothing yield NO_MATCH (-1), which finds no delegate unless a class was
         * registered under that code.
         */
        private val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)

        private val CONTENT_INTERFACE_MATCHER: HashMap<Int, Class<out ContentProviderDelegate>> = HashMap()

        /**
         * To add different URI to the matcher so that different contents can be accessed.
         */
        fun addUriMatcher(authority: String, path: String, code: Int) {
            URI_MATCHER.addURI(authority, path, code)
        }

        /**
         * Registering the same code again replaces the earlier class.
         */
        fun registerContentInterface(
            code: Int,
            contentInterface: Class<out ContentProviderDelegate>
        ) {
            CONTENT_INTERFACE_MATCHER[code] = contentInterface
        }

        /**
         * This runs when the class is initialised, before any instance's onCreate, so the
         * registrations are in place before the first request.
         */
        init {
            SearchProviders.INSTANCE.registerProviders()
            FileLabelProviders.INSTANCE.registerProviders()
            PreviewProviders.INSTANCE.registerProviders()
            val iSelroNor = LazyResolver.injectFactory<ISelroNor>()
            iSelroNor?.clearOpenTimes()
        }
    }

    /**
     * The database check comes before the delegate lookup, so a URI without the expected first
     * segment fails even if its code is registered. A new delegate is built on every call; none is
     * cached.
     */
    private fun createContent(uri: Uri): ContentProviderDelegate? {
        val code = URI_MATCHER.match(uri)
        val dbHelper = getDatabaseForUri(uri) ?: return null

        var contentProvider: ContentProviderDelegate? = null
        val contentInterface = CONTENT_INTERFACE_MATCHER[code]
        if (contentInterface != null) {
            try {
                // getConstructor needs a public constructor with exactly these parameter types;
                // otherwise it throws and the exception is logged.
                val constructor = contentInterface.getConstructor(
                    SupportSQLiteOpenHelper::class.java,
                    Context::class.java
                )
                contentProvider = constructor.newInstance(dbHelper, context)
            } catch (e: Exception) {
                FileLogger.errorWithTag(TAG, "createContent invalid: ${e.message}")
            }
        }

        if (contentProvider == null) {
            FileLogger.errorWithTag(TAG, "createContent invalid Uri parameter")
        }
        return contentProvider
    }

    private fun getDatabaseForUri(uri: Uri): SupportSQLiteOpenHelper? {
        var openHelper: SupportSQLiteOpenHelper? = null
        val paths = uri.pathSegments
        if (paths?.firstOrNull() == "volume_filemanager") {
            openHelper = mRoomDBHelper?.openHelper
        } else {
            FileLogger.errorWithTag(TAG, "getDatabaseForUri :fail")
        }
        return openHelper
    }

    override fun onCreate(): Boolean {
        // The !! throws if the context is not yet attached.
        mRoomDBHelper = AppDatabase.getDatabase(context!!)
        return true
    }

    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        val contentProvider = createContent(uri)
        // -1 marks that no delegate was built, which keeps it apart from a delegate reporting 0
        // rows.
        return contentProvider?.bulkInsert(uri, values) ?: -1
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val contentProvider = createContent(uri)
        return contentProvider?.insert(uri, values)
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val contentProvider = createContent(uri)
        return contentProvider?.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val contentProvider = createContent(uri)
        return contentProvider?.update(uri, values, selection, selectionArgs) ?: -1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val contentProvider = createContent(uri)
        return contentProvider?.delete(uri, selection, selectionArgs) ?: -1
    }

    override fun getType(uri: Uri): String? {
        val contentProvider = createContent(uri)
        return contentProvider?.getType(uri)
    }
}
