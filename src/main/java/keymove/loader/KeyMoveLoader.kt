/*
 * Loads the media and files whose paths start with the external SD directory, and returns them as
 * one KeyMoveLoadResult. loadInBackground runs five MediaStore queries in turn: images split into
 * four age lists by loadAlbums, then videos, audio, documents and APKs through loadMedia. The last
 * two use selections built by buildDocSql and buildApkSql. Every result passes through setResult,
 * which caches it in lastResult. onStartLoading redelivers a non-empty cache, and starts a new
 * load when content changed or the cache is null or empty.
 */
package keymove.loader

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import app.animation.MediaUris
import app.animation.VolumeEnvironment
import app.base.AsyncCursorLoader
import app.compat2.MediaStoreQuery
import app.itemlist.ItemChild
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import data.PathFileWrapper

class KeyMoveLoader(context: Context) : AsyncCursorLoader(context) {
    /**
     * Most recent result handed to setResult. It is cleared on reset, and onStartLoading reads it
     * to choose between redelivering and reloading.
     */
    private var lastResult: KeyMoveLoadResult? = null

    /**
     * Prefix used in every query's DATA LIKE 'prefix%' filter, so only files under it are loaded.
     * It is resolved once, when the loader is created.
     */
    private var pathPrefix = VolumeEnvironment.resolveExternalSdDir(context)

    /**
     * 对外提供设置结果集的方法，里面会被执行父类的deliverResult方法。在它执行之前，记录一下结果集
     */
    fun setResult(result: KeyMoveLoadResult?) {
        // When mReset is set, the cache is dropped and nothing is delivered. A result that arrives
        // while mStarted is false is kept but not delivered, so the next onStartLoading can pick
        // it up.
        if(mReset) {
            lastResult = null
            return
        }
        lastResult = result
        if (mStarted) {
            super.deliverResult(result)
        }
    }

    /**
     * Sends every delivery, including the background load's, through setResult so the cache and
     * the reset and started checks apply. The cast accepts null.
     */
    override fun deliverResult(data: Any?) {
        setResult(data as KeyMoveLoadResult?)
    }

    /**
     * Takes the clause getMediaStoreSql builds for STRATEGY_APK with an empty type list and
     * appends AND (DATA LIKE 'prefix%'). For example, prefix /mnt/ext gives "... AND (_data LIKE
     * '/mnt/ext%')".
     */
    private fun buildApkSql(): String {
        val sql = StringBuilder()
        sql.append(
            MediaStoreQuery.getMediaStoreSql(
                STRATEGY_APK,
                ArrayList<String>()
            )
        )
        sql.append(" AND (")
        sql.append(MediaStore.MediaColumns.DATA + " LIKE " + "'" + pathPrefix + "%'")
        sql.append(')')
        FileLogger.debugWithTag(TAG, "getApkSql sql.toString() = $sql")
        return sql.toString()
    }

    /**
     * Same shape as buildApkSql, but passes STRATEGY_DOC with a new list copied from
     * FileTypeHelper.DOC_TYPES.
     */
    private fun buildDocSql(): String {
        val typeList: ArrayList<String> = ArrayList(FileTypeHelper.DOC_TYPES.toList())
        val sql = StringBuilder()
        sql.append(
            MediaStoreQuery.getMediaStoreSql(
                STRATEGY_DOC,
                typeList
            )
        )
        sql.append(" AND (")
        sql.append(MediaStore.MediaColumns.DATA + " LIKE " + "'" + pathPrefix + "%'")
        sql.append(')')
        FileLogger.debugWithTag(TAG, "getDocSql sql.toString() = $sql")
        return sql.toString()
    }

    /**
     * Any exception from starting the load is logged as a warning and swallowed, so callers such
     * as onStartLoading do not see it.
     */
    override fun forceLoad() {
        try {
            super.forceLoad()
        } catch (ex: Exception) {
            FileLogger.warnWithTag(TAG, "forceLoad " + ex.message)
        }
    }

    /**
     * Age limits in milliseconds used by loadAlbums. For example, 30 × 24 × 60 × 60 × 1000 =
     * 2,592,000,000, which is computed as Long because it exceeds the Int range.
     */
    private val THIRTY_DAYS_MILLIS = 30L * 24 * 60 * 60 * 1000
    private val NINETY_DAYS_MILLIS = 90L * 24 * 60 * 60 * 1000
    private val ONE_HUNDRED_EIGHTY_DAYS_MILLIS = 180L * 24 * 60 * 60 * 1000

    /**
     * Keys of the map returned by loadAlbums.
     */
    private val ALBUM_CAPTURE: Int = 3
    private val ALBUM_WECHAT: Int = 2
    private val ALBUM_QQ: Int = 1
    private val ALBUM_OTHER: Int = 0

    // Images are grouped by age: up to 30 days, up to 90 days, up to 180 days and older
    private fun loadAlbums(): HashMap<Int?, ArrayList<ItemChild>> {
        // All four lists are created up front, so the map gets every key even when the query fails
        // or returns no rows.
        val resultMap = HashMap<Int?, ArrayList<ItemChild>>()
        val otp = ArrayList<ItemChild>()
        val qq = ArrayList<ItemChild>()
        val wechat = ArrayList<ItemChild>()
        val capture = ArrayList<ItemChild>()

        var cursor: Cursor? = null
        try {
            // Taken once, so every image is aged against the same instant.
            val now = System.currentTimeMillis()
            val projection =
                arrayOf(MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATE_MODIFIED)
            val selection =
                "${MediaStore.MediaColumns.DATA} LIKE '${pathPrefix}%'"
            // Oldest first, so each age list holds images in ascending modification time.
            val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} ASC"

            cursor = context.contentResolver.query(
                MediaUris.IMAGE_URI,
                projection,
                selection,
                null,
                sortOrder
                )

            cursor?.let {
                while (it.moveToNext()) {
                    val path = it.getString(0)
                    val dateModifiedSeconds = it.getLong(1)
                    // DATE_MODIFIED is read in seconds. Multiplying by 1000 puts it in the same
                    // unit as now.
                    val dateModifiedMillis = dateModifiedSeconds * 1000

                    val file = PathFileWrapper(path)

                    // The first matching limit wins. An image modified 45 days ago exceeds 30 days
                    // but not 90, so it goes to wechat. One modified 200 days ago falls through to
                    // otp. A timestamp later than now gives a negative age and lands in capture.
                    when {
                        now - dateModifiedMillis <= THIRTY_DAYS_MILLIS -> capture.add(ItemChild(file))
                        now - dateModifiedMillis <= NINETY_DAYS_MILLIS -> wechat.add(ItemChild(file))
                        now - dateModifiedMillis <= ONE_HUNDRED_EIGHTY_DAYS_MILLIS -> qq.add(ItemChild(file))
                        else -> otp.add(ItemChild(file))
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "loadAlbums: ${e.message}")
        } finally {
            // Runs on success and on failure, so the cursor is closed in both cases.
            cursor?.close()
        }

        // The four lists are stored under the four ALBUM keys even when empty.
        resultMap[ALBUM_CAPTURE] = otp
        resultMap[ALBUM_WECHAT] = qq
        resultMap[ALBUM_QQ] = wechat
        resultMap[ALBUM_OTHER] = capture

        return resultMap
    }

    /**
     * The queries run one after another. The positional arguments after mAlbums fill mVideos,
     * mMusics, mDocuments and mApplications in that order.
     */
    override fun loadInBackground(): KeyMoveLoadResult {
        return KeyMoveLoadResult(
            mAlbums = loadAlbums(),
            loadMedia(STRATEGY_VIDEO),
            loadMedia(STRATEGY_AUDIO),
            loadMedia(selection = buildDocSql()),
            loadMedia(selection = buildApkSql()),
        )
    }

    private fun loadMedia(type: Int? = null, selection: String? = null): ArrayList<ItemChild> {
        // Audio and video strategies get their own URIs. Any other value, including null, queries
        // the general files URI, which the document and APK calls rely on.
        val fetchUri =  when(type) {
            STRATEGY_AUDIO -> MediaUris.AUDIO_URI
            STRATEGY_VIDEO -> MediaUris.VIDEO_URI
            else -> MediaUris.FILES_URI
        }

        val files = ArrayList<ItemChild>()
        var cur: Cursor? = null
        try {
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            // Without a selection, only the path-prefix filter is used. A given selection is used
            // as it is, and the ones from buildDocSql and buildApkSql already carry the prefix.
            // Both branches sort by display name.
            cur = if (selection == null) {
                context.contentResolver.query(fetchUri, projection, MediaStore.MediaColumns.DATA + " LIKE " + "'" + pathPrefix + "%'", null, MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC")
            } else {
                context.contentResolver.query(fetchUri, projection, selection, null, MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC")
            }
            // A null cursor, or no rows for moveToFirst, leaves the list empty.
            if (cur != null && cur.moveToFirst()) {
                val count = cur.count
                FileLogger.debugWithTag(TAG, "loadMedia cur Count = $count")
                // Walks exactly count rows from the first. A null path is not added but the cursor
                // still advances, so three rows with a null in the middle give two items.
                for (i in 0 until count) {
                    val filePath = cur.getString(0)
                    if (filePath == null) {
                        cur.moveToNext()
                        continue
                    }
                    files.add(ItemChild(PathFileWrapper(filePath)))
                    cur.moveToNext()
                }
            }
        } catch (ex: Exception) {
            // Errors are logged, and any rows added before the failure are still returned.
            FileLogger.errorWithTag(TAG, "loadMedia : " + ex.message)
        } finally {
            cur?.close()
        }
        FileLogger.debugWithTag(TAG, "loadMedia files Count = ${files.size}")
        return files
    }

    override fun onStartLoading() {
        // A cached non-empty result is redelivered at once, so it is shown while any reload runs.
        if (lastResult != null && lastResult!!.totalCount() > 0) {
            setResult(lastResult)
        }
        // 有更新则调用forceLoad
        // lastResult为null或为空，也调用forceLoad
        if (takeContentChanged() || lastResult == null || lastResult!!.totalCount() == 0) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        // Cancels any load in progress. lastResult stays for the next start.
        cancelLoad()
    }

    /**
     * Holds one load's lists. With the defaults it is an empty result whose totalCount is 0.
     */
    data class KeyMoveLoadResult(
        val mAlbums: HashMap<Int?, ArrayList<ItemChild>> = hashMapOf(),
        val mVideos: ArrayList<ItemChild> = arrayListOf(),
        val mMusics: ArrayList<ItemChild> = arrayListOf(),
        val mDocuments: ArrayList<ItemChild> = arrayListOf(),
        val mApplications: ArrayList<ItemChild> = arrayListOf()
    ) {
        fun totalCount(): Int {
            // Counts images across all album lists, plus the four other lists. onStartLoading
            // treats 0 as nothing to redeliver.
            val photoCount = mAlbums.values.sumOf { it.size }
            return photoCount + mVideos.size + mApplications.size + mMusics.size + mDocuments.size
        }
    }

    /**
     * Strategy codes passed to loadMedia and getMediaStoreSql. loadMedia compares its type only
     * against STRATEGY_AUDIO and STRATEGY_VIDEO.
     */
    private companion object {
        const val TAG = "KeyMoveLoader"
        val STRATEGY_APK = 16
        val STRATEGY_AUDIO = 8
        val STRATEGY_DOC = 3
        val STRATEGY_VIDEO = 16
    }
}
