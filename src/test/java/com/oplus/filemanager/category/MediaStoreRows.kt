package com.oplus.filemanager.category

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store for a run: Robolectric has none, so this provider keeps the rows a test
 * makes (files written to the run's storage, then inserted as ContentValues) in a SQLite table and
 * answers the media URIs (images, audio, video, files) with selection, grouping and order.
 */
class MediaStoreRows : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT, " +
                "_size INTEGER, date_modified INTEGER, date_added INTEGER, datetaken INTEGER, mime_type TEXT, " +
                "media_type INTEGER DEFAULT 0, relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT, " +
                "orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, width INTEGER, height INTEGER, " +
                "volume_name TEXT DEFAULT 'external_primary', is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, " +
                "is_favorite INTEGER DEFAULT 0, format INTEGER, parent INTEGER, owner_package_name TEXT, " +
                "is_drm INTEGER DEFAULT 0, artist TEXT, album TEXT)"
        )
        return true
    }

    private fun mediaType(uri: Uri): Int? = when (uri.pathSegments.getOrNull(1)) {
        "images" -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        "audio" -> MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
        "video" -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        else -> null
    }

    private fun where(uri: Uri, selection: String?): String {
        val parts = mutableListOf<String>()
        mediaType(uri)?.let { parts += "media_type = $it" }
        uri.lastPathSegment?.toLongOrNull()?.let { parts += "_id = $it" }
        if (!selection.isNullOrBlank()) parts += "($selection)"
        return parts.joinToString(" AND ")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        val path = row.getAsString("_data")
        if (path != null) {
            val file = File(path)
            val root = Environment.getExternalStorageDirectory().absolutePath + "/"
            row.putIfAbsent("_display_name", file.name)
            row.putIfAbsent("title", file.nameWithoutExtension)
            row.putIfAbsent("_size", file.length())
            row.putIfAbsent("date_modified", file.lastModified() / 1000)
            row.putIfAbsent("date_added", file.lastModified() / 1000)
            row.putIfAbsent("relative_path", file.parent.orEmpty().removePrefix(root.dropLast(1)).trimStart('/') + "/")
            row.putIfAbsent("bucket_id", file.parent.orEmpty().lowercase().hashCode())
            row.putIfAbsent("bucket_display_name", file.parentFile?.name)
        }
        mediaType(uri)?.let { row.putIfAbsent("media_type", it) }
        val id = db.insert("files", null, row)
        context?.contentResolver?.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    private fun ContentValues.putIfAbsent(key: String, value: Any?) {
        if (containsKey(key) || value == null) return
        when (value) {
            is String -> put(key, value)
            is Long -> put(key, value)
            is Int -> put(key, value)
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle.EMPTY
        val limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT)
            ?: args.getInt(ContentResolver.QUERY_ARG_LIMIT, -1).takeIf { it >= 0 }?.let { "${args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0)}, $it" }
            ?: uri.getQueryParameter("limit")
        return runCatching {
            SQLiteQueryBuilder().apply { tables = "files" }.query(
                db, projection?.map { it }?.toTypedArray(), where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), args.getString(ContentResolver.QUERY_ARG_SQL_GROUP_BY),
                args.getString(ContentResolver.QUERY_ARG_SQL_HAVING), args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit
            )
        }.onFailure { System.err.println("MediaStoreRows: $uri ${it.message}") }.getOrThrow()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        query(uri, projection, Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs?.map { it }?.toTypedArray())
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }, null)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        db.update("files", values, where(uri, selection), selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        db.delete("files", where(uri, selection), selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        /** Registers the provider under the media authority and returns it. */
        fun install(): MediaStoreRows = Robolectric.setupContentProvider(MediaStoreRows::class.java, MediaStore.AUTHORITY)

        /** Writes [name] under [dir] of the run's shared storage and inserts its row into [uri]. */
        fun addFile(uri: Uri, dir: String, name: String, mimeType: String, content: ByteArray = ByteArray(16)): File {
            val file = File(Environment.getExternalStorageDirectory(), "$dir/$name")
            file.parentFile?.mkdirs()
            file.writeBytes(content)
            val values = ContentValues().apply {
                put("_data", file.absolutePath)
                put("mime_type", mimeType)
            }
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver.insert(uri, values)
            return file
        }
    }
}
