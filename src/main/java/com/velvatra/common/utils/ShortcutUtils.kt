/*
 * Builds, pins and refreshes home-screen shortcuts that open one file or folder, and keeps a list
 * of file ids for pinned shortcuts in Settings.Global. Each shortcut uses the file path as its id.
 * Its icon comes from getShortcutIcon, which loads a Glide thumbnail or a padded type icon
 * synchronously. Its intent comes from buildOpenIntent, which also stores the file's modification
 * time and localType as extras. checkDisabledShortcuts later reads those extras back in
 * rebuildPinnedShortcuts, pushes rebuilt shortcuts through updatePinnedShortcuts, and then has
 * saveShortcutIds rewrite the stored id list from the current pinned set.
 */
package com.velvatra.common.utils

import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.PersistableBundle
import android.provider.Settings
import androidx.lifecycle.lifecycleScope
import app.base.BaseFileBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.AndroidVersionChecks.isAtLeastApi23
import com.velvatra.common.utils.AndroidVersionChecks.isAtLeastApi30
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.thumbnail.FileThumbnailSignature
import com.velvatra.thumbnail.ThumbnailManager
import com.velvatra.thumbnail.audio.AudioThumbnailNew
import com.velvatra.thumbnail.audio.AudioThumbnailResult
import com.velvatra.thumbnail.audio.AudioThumbnailTransformation
import com.velvatra.thumbnail.doc.DocThumbnail
import com.google.gson.JsonSyntaxException
import app.compat2.FeatureCompat
import imageloader.PathThumbnailModel
import app.thumbnail3.RoundedBitmapTransformation
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.commons.io.FilenameUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Holds no state of its own; everything persistent lives in the system ShortcutManager and under
 * SHORTCUT_ID_LIST_KEY in Settings.Global.
 */
object ShortcutUtils {

    /**
     * Receives the outcome of createShortcut. true means the pin request was accepted and its id
     * recorded, not that the user has confirmed the pin.
     */
    interface ShortcutCallback {

        fun onResult(success: Boolean)
    }

    /**
     * Settings.Global key for the list of numeric file ids taken from the trailing segment of
     * pinned shortcuts' data URIs. saveShortcutIds overwrites it and addShortcutId appends to it.
     */
    private const val SHORTCUT_ID_LIST_KEY = "file_manager_shortcut_id_list"
    /**
     * Intent extra put on every intent buildOpenIntent returns. rebuildPinnedShortcuts reads it to
     * leave alone shortcuts whose intents were not built here.
     */
    private const val KEY_FROM_FILEMANAGER = "shortcut_from_file_manager"

    private val TAG = "ShortCutUtils"

    /**
     * Requests a launcher pin for file, using file.path as the shortcut id. The callback gets
     * false when a pinned shortcut with that id exists, when requestPinShortcut returns false, or
     * when anything thrown during the request or id recording is caught. Otherwise it gets true.
     * Building the ShortcutInfo loads the icon synchronously, so this call blocks its thread.
     */
    fun createShortcut(context: Context, file: BaseFileBean, callback: ShortcutCallback) {
        FileLogger.debugWithTag(TAG, "createShortCut file $file")
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        FileLogger.debugWithTag(TAG, "isRequestPinShortcutSupported ${shortcutManager.isRequestPinShortcutSupported}")
        val shortcutId = file.path
        // Compares against the path because buildShortcutInfo uses the path as id. Only pinned
        // shortcuts are checked, not dynamic ones.
        if (hasShortcutWithId(shortcutId, shortcutManager)) {
            FileLogger.debugWithTag(TAG, "hasSameId show toast")
            callback.onResult(false)
            return
        }
        val shortcutInfo = buildShortcutInfo(context, file)
        val shortCutIntent = shortcutManager.createShortcutResultIntent(shortcutInfo)
        // The system's result intent is wrapped in an immutable broadcast PendingIntent and passed
        // as the success callback. The system then sends it as a broadcast once the pin completes.
        val successCallback = PendingIntent.getBroadcast(
            context,
            0,
            shortCutIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        try {
            val requested = shortcutManager.requestPinShortcut(
                shortcutInfo,
                successCallback.intentSender
            )
            if (!requested) {
                FileLogger.errorWithTag(TAG, "requestPinShortcut returned false")
                callback.onResult(false)
                return
            }
            // The data URI here is whatever UriHelper.getFileUri produced for the file.
            // addShortcutId stores its trailing numeric id and does nothing if the URI is null or
            // its last segment is not a number.
            val uri = shortcutInfo.intent?.data
            addShortcutId(context, uri)
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG, "requestPinShortcut failed: $e")
            callback.onResult(false)
            return
        }
        callback.onResult(true)
    }

    /**
     * Sends rebuilt ShortcutInfo objects to the system and records each one's file id. An empty
     * list skips the system call and returns true. false comes only when updateShortcuts or id
     * recording throws; ids recorded before the failure stay stored.
     * ShortcutManager.updateShortcuts changes only shortcuts whose ids already exist, so every
     * entry must reuse an existing id, which here is the file path.
     */
    fun updatePinnedShortcuts(context: Context, updatePinnedShortcutsList: List<ShortcutInfo>): Boolean {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        FileLogger.debugWithTag(TAG, "updatePinnedShortcutsList.isNotEmpty == ${updatePinnedShortcutsList.isNotEmpty()}")
        if (updatePinnedShortcutsList.isNotEmpty()) {
            try {
                shortcutManager.updateShortcuts(updatePinnedShortcutsList)
                for (shortcut in updatePinnedShortcutsList) {
                    val uri = shortcut.intent?.data
                    addShortcutId(context, uri)
                }
                FileLogger.debugWithTag(TAG, "updateShortcuts success")
            } catch (e: Throwable) {
                FileLogger.errorWithTag(TAG, "updateShortcuts onFailure: ${e.message}")
                return false
            }
        }
        return true
    }

    /**
     * Replaces the stored id list with a snapshot of all currently pinned shortcuts. Each data
     * URI's trailing numeric segment becomes one entry; shortcuts with no data URI or a
     * non-numeric last segment are skipped. The list is written with List.toString(), so ids 12
     * and 40 become "[12, 40]". Writing Settings.Global needs a privileged permission. Without it
     * the SecurityException is logged and nothing is stored.
     */
    fun saveShortcutIds(context: Context) {
        val pinnedShortcutsList = context.getSystemService(ShortcutManager::class.java).pinnedShortcuts
        FileLogger.debugWithTag(TAG, "pinnedShortcutsList size ${pinnedShortcutsList.size}")
        val fileIdList = ArrayList<String>()
        for (shortcutInfo in pinnedShortcutsList) {
            try {
                shortcutInfo.intent?.data?.let { uri -> fileIdList.add(ContentUris.parseId(uri).toString()) }
            } catch (e: NumberFormatException) {
                FileLogger.debug(e.message)
            }
        }

        try {
            Settings.Global.putString(context.contentResolver, SHORTCUT_ID_LIST_KEY, fileIdList.toString())
        } catch (se: SecurityException) {
            FileLogger.debug(se.message)
        }
    }

    fun addShortcutId(context: Context, uri: Uri?) {
        // A null URI or a last segment that is not a number makes id null, and the elvis return
        // leaves the stored list untouched.
        val id = try {
            uri?.let { ContentUris.parseId(it) }
        } catch (e: NumberFormatException) {
            null
        } ?: return
        // A null or empty stored value starts a fresh list. A value Gson cannot parse also starts
        // a fresh list, so the write below discards what was stored before. Gson accepts the
        // numeric entries written by toString() as strings, so "[12]" reads back as ["12"].
        val list = Settings.Global.getString(context.contentResolver, SHORTCUT_ID_LIST_KEY).let {
            if (it.isNullOrEmpty()) emptyArray<String>()
            else try {
                GsonUtil.fromJson2(it, Array<String>::class.java)
            } catch (e: JsonSyntaxException) {
                FileLogger.debug(e.message)
                emptyArray<String>()
            }
        }
        // Appends without removing duplicates. Example: stored "[12]" and a URI ending in /40 give
        // "[12, 40]"; adding /40 again gives "[12, 40, 40]".
        val shortcutIdList = list.toMutableList()
        shortcutIdList.add(id.toString())
        try {
            Settings.Global.putString(context.contentResolver, SHORTCUT_ID_LIST_KEY, shortcutIdList.toString())
        } catch (se: SecurityException) {
            FileLogger.debug(se.message)
        }
    }

    /**
     * Linear scan of pinned shortcuts only, returning on the first exact id match. A null
     * shortcutId never matches, because ShortcutInfo ids are non-null.
     */
    fun hasShortcutWithId(shortcutId: String?, shortcutManager: ShortcutManager): Boolean {
        val pinnedShortcutsList = shortcutManager.pinnedShortcuts
        FileLogger.debugWithTag(TAG, "pinnedShortcutsList ${pinnedShortcutsList.size}")
        for (shortcut in pinnedShortcutsList) {
            if (shortcut.id == shortcutId) {
                FileLogger.debugWithTag(TAG, "same id: $shortcutId")
                return true
            }
        }
        return false
    }

    /**
     * Launches a job on the activity's lifecycleScope using Dispatchers.IO, so it is cancelled
     * with the activity's lifecycle. The job first rebuilds stale pinned shortcuts, then rewrites
     * the stored id list. externalShortcuts holds shortcut ids (file paths) to rebuild even when
     * their file timestamp is unchanged.
     */
    fun checkDisabledShortcuts(context: BaseVMActivity, externalShortcuts: List<String>? = null) {
        FileLogger.debugWithTag(TAG, "checkDisableShortCut in thread")
        context.lifecycleScope.launch(Dispatchers.IO) {
            rebuildPinnedShortcuts(context, externalShortcuts)
            // Runs after the rebuild, so its full snapshot replaces the ids addShortcutId appended
            // during updatePinnedShortcuts. That leaves one entry per pinned shortcut.
            saveShortcutIds(context)
        }
    }

    fun fileExists(path: String): Boolean {
        val file = File(path)
        return file.exists()
    }

    /**
     * Builds a fresh ShortcutInfo for each pinned shortcut that passes the filters and needs
     * refreshing, then pushes them all in one updatePinnedShortcuts call. The shortcut id is
     * treated as the file path throughout, matching what buildShortcutInfo assigns.
     */
    private fun rebuildPinnedShortcuts(context: Context, externalShortcuts: List<String>?) {
        val myShortcutManager = context.getSystemService(ShortcutManager::class.java)
        val pinnedShortcutsList = myShortcutManager.pinnedShortcuts
        val pinnedShortcutsListNew = ArrayList<ShortcutInfo>()
        FileLogger.debugWithTag(TAG, "Update pinnedShortcutsListNew size ${pinnedShortcutsList.size}")
        for (shortcutInfo in pinnedShortcutsList) {
            // getBoolean returns false for a missing key. So a shortcut whose intent has extras
            // but no marker is skipped. A shortcut with no intent or no extras yields null, which
            // is not false, so it is kept.
            val isFromFileManager = shortcutInfo.intent?.extras?.getBoolean(KEY_FROM_FILEMANAGER) != false
            val fileExists = fileExists(shortcutInfo.id)
            if (!isFromFileManager || !fileExists) continue // only file manager shortcuts whose file still exists
            // localType and fileModified are the extras buildOpenIntent puts only on its
            // ACTION_VIEW intents. A missing extra or missing extras bundle reads as localType 0.
            val shortcutLocalType = shortcutInfo.intent?.extras?.getInt("localType") ?: 0
            if (!isSupportedLocalType(shortcutLocalType)) continue
            // The file was found a moment earlier. If it disappears in between, size and
            // timestamps below fall back to 0.
            val file = getExistingFile(shortcutInfo.id)
            val oldDateModified = shortcutInfo.intent?.extras?.getLong("fileModified", 0)
            val modified = file?.lastModified() ?: 0
            FileLogger.debugWithTag(TAG, "oldDateModified $oldDateModified")
            FileLogger.debugWithTag(TAG, "lastModified $modified")
            // A shortcut is rebuilt when its stored timestamp differs from the file's current
            // lastModified. Example: stored 1000 with the file now at 2000 gives a new icon and a
            // new fileModified extra of 2000. A missing key reads as 0 through getLong's default,
            // and missing extras give null; both trigger a rebuild for any file with a non-zero
            // timestamp.
            if (oldDateModified == null || oldDateModified != modified) {
                FileLogger.debugWithTag(TAG, "update id： ${shortcutInfo.id}")
                val fileBean = BaseFileBean()
                fileBean.path = shortcutInfo.id
                fileBean.displayName = FilenameUtils.getName(shortcutInfo.id)
                fileBean.size = file?.length() ?: 0
                fileBean.dateModified = file?.lastModified() ?: 0
                fileBean.localType = shortcutLocalType
                pinnedShortcutsListNew.add(buildShortcutInfo(context, fileBean))
            }
            // This check runs independently of the timestamp check. A shortcut that is both stale
            // and listed therefore adds two entries with the same id to the update list.
            if (externalShortcuts != null && externalShortcuts.contains(shortcutInfo.id)) {
                val fileBean = BaseFileBean()
                fileBean.path = shortcutInfo.id
                fileBean.displayName = FilenameUtils.getName(shortcutInfo.id)
                fileBean.size = file?.length() ?: 0
                fileBean.dateModified = file?.lastModified() ?: 0
                fileBean.localType = shortcutLocalType
                pinnedShortcutsListNew.add(buildShortcutInfo(context, fileBean))
            }
        }
        updatePinnedShortcuts(context, pinnedShortcutsListNew)
    }

    private fun getExistingFile(filePath: String): File? {
        val file = File(filePath)
        return if (file.exists()) file else null
    }

    /**
     * Converts the drawable to a bitmap and returns a new square BitmapDrawable with the source
     * drawn centered. The side is the source height plus 20. Example: a 48x48 icon gives 68x68
     * with the icon at (10,10); a 60x40 icon gives 60x60 at (0,10). A source more than 20 pixels
     * wider than tall gets a negative x offset and is cropped at both sides. A null source returns
     * null.
     */
    fun padDrawableWithBackground(
        context: Context,
        sourceDrawable: Drawable?,
    ): Drawable? {
        val bitmap = sourceDrawable?.let { DragUtils.drawableToBitmap(it) }
        val frontW = bitmap?.width ?: 0
        val front_h = bitmap?.height ?: 0
        FileLogger.debugWithTag(TAG, "frontW $frontW front_h $front_h")
        val big_h = front_h + 20
        val bigBmp = Bitmap.createBitmap(big_h, big_h, Bitmap.Config.ARGB_8888)
        bigBmp.eraseColor(context.resources.getColor(R.color.color_white, null))
        return if (bitmap != null) {
            val newBitmap = Bitmap.createBitmap(
                bigBmp.width,
                bigBmp.height,
                bigBmp.config!!
            )
            FileLogger.debugWithTag(TAG, "newBitmap width ${newBitmap.width}")
            FileLogger.debugWithTag(TAG, "newBitmap height ${newBitmap.height}")
            val canvas = Canvas(newBitmap)
            val matrix = Matrix()
            matrix.postScale(1f, 1f)
            // postScale(1f, 1f) leaves the matrix as identity and filtering is off, so
            // sourceBitmap has the same size as bitmap.
            val sourceBitmap: Bitmap =
                Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    false
                )
            canvas.drawBitmap(
                sourceBitmap,
                (bigBmp.width - bitmap.width) / 2f,
                (bigBmp.height - bitmap.height) / 2f,
                null
            )
            // The bitmap from drawableToBitmap is recycled here. A caller must not keep using a
            // bitmap that drawableToBitmap might share with the source drawable.
            bitmap.recycle()
            bigBmp.recycle()
            BitmapDrawable(context.resources, newBitmap)
        } else {
            null
        }
    }

    /**
     * Picks a drawable by localType, where the first matching branch wins. If that yields null, it
     * falls back to FileIconHelper's icon for the type, padded except for localType 2. The result
     * is converted to a bitmap, and if no bitmap results the folder resource icon is used.
     * Thumbnail branches block on Glide's submit().get(), which Glide rejects on the main thread.
     * buildShortcutInfo therefore calls this inside runBlocking on Dispatchers.IO.
     */
    fun getShortcutIcon(context: Context, baseFileBean: BaseFileBean): Icon {
        FileLogger.debugWithTag(TAG, "getIcon type ${baseFileBean.localType}")
        val targetDrawable = when {
            // Exact types 4, 16, DRM and 128 are tested before the audio and doc predicates, so a
            // type matching several branches takes the earliest. A failed thumbnail returns null
            // and goes to the fallback below, not to a later branch.
            baseFileBean.localType == 4 || baseFileBean.localType == 16 -> {
                loadGlideThumbnail(context, baseFileBean)
            }

            baseFileBean.localType == FileTypeHelper.TYPE_DRM -> {
                getMimeTypeDrawable(context, baseFileBean)
            }

            baseFileBean.localType == 128 -> {
                getCsvTypeDrawable(context, baseFileBean)
            }

            FileTypeHelper.isAudioType(baseFileBean.localType) -> {
                getAudioThumbnail(context, baseFileBean)
            }

            FileTypeHelper.isDocType(baseFileBean.localType) -> {
                loadDocThumbnail(context, baseFileBean)
            }

            baseFileBean.localType == 1536 -> {
                context.resources.getDrawable(R.drawable.grid_album_set_card_case, null)
            }

            FileTypeHelper.hasDrawableByType(baseFileBean.localType) -> {
                getTypeDrawable(context, baseFileBean)
            }

            else -> null
        }
        FileLogger.debugWithTag(TAG, "targetDrawable $targetDrawable")
        // Runs only when the chosen branch produced null, for example when doc thumbnails are
        // unsupported, a Glide load threw, or no branch matched.
        val defTargetDrawable =
            targetDrawable ?: FileIconHelper.getFileIcon(context, baseFileBean.localType, true).let { iconDrawable ->
                if (baseFileBean.localType != 2) {
                    val paddedDrawable = padDrawableWithBackground(context, iconDrawable)
                    FileLogger.debugWithTag(TAG, "show default targetDrawable and dealDefTargetDrawable")
                    paddedDrawable
                } else {
                    iconDrawable
                }
            }
        FileLogger.debugWithTag(TAG, "display targetDrawable $defTargetDrawable")
        val bitmap = defTargetDrawable?.let { DragUtils.drawableToBitmap(it) }
        return if (bitmap != null) {
            Icon.createWithBitmap(bitmap)
        } else Icon.createWithResource(context, R.drawable.ic_file_folder_icon)
    }

    /**
     * Derives a type from the display name, or from the path when the name is null or empty, and
     * pads that type's icon. The bean's own localType plays no part here.
     */
    private fun getCsvTypeDrawable(context: Context, fileBean: BaseFileBean): Drawable? {
        val fileName = fileBean.displayName
        val imageType = FileTypeHelper.getTypeByName(
            if (fileName.isNullOrEmpty()) fileBean.path else fileBean.displayName
        )
        return padDrawableWithBackground(context, FileIconHelper.getFileIcon(context, imageType, true))
    }

    /**
     * Asks FileTypeHelper for the path's MIME type. Video or image types load a Glide thumbnail,
     * which loadGlideThumbnail reads through PathThumbnailModel for DRM files. Audio types use the
     * padded icon for localType 8. Anything else, including an empty MIME type, gets the padded
     * DRM icon. A null path returns null. The inner return exits the whole function, so a failed
     * thumbnail yields null rather than an icon.
     */
    private fun getMimeTypeDrawable(context: Context, fileBean: BaseFileBean): Drawable? {
        return fileBean.path?.let { it1 ->
            val imageType = FileTypeHelper.getMimeType(context, it1).orEmpty()
            if (imageType.isNotEmpty() && (imageType.startsWith("video/") || imageType.startsWith("image/"))) {
                return loadGlideThumbnail(context, fileBean)
            }
            val targetDrawable = if (imageType.isNotEmpty() && imageType.startsWith("audio/")) {
                FileIconHelper.getFileIcon(context, 8, true)
            } else {
                FileIconHelper.getFileIcon(context, FileTypeHelper.TYPE_DRM, true)
            }
            padDrawableWithBackground(context, targetDrawable)
        }
    }

    private fun getTypeDrawable(context: Context, fileBean: BaseFileBean): Drawable? {
        return padDrawableWithBackground(context, FileTypeHelper.getDrawableByType(fileBean.localType))
    }

    /**
     * Wraps path, date and size in an AudioThumbnailNew model and loads it through loadThumbnail,
     * with the audio icon as placeholder and error. Failures return null.
     */
    private fun getAudioThumbnail(context: Context, fileBean: BaseFileBean): Drawable? {
        return AudioThumbnailNew(
            fileBean.path.orEmpty(),
            fileBean.dateModified,
            fileBean.size
        ).let { atn ->
            loadThumbnail(
                context,
                fileBean,
                atn,
                R.drawable.ic_file_audio,
                R.drawable.ic_file_audio
            )
        }
    }

    /**
     * Returns null without loading when ThumbnailManager reports doc thumbnails unsupported,
     * leaving getShortcutIcon to fall back. PPT and PPTX use FileImageLoader.pptThumbHeight as the
     * square override size. Other doc types use otherThumbHeight. Both use the type's icon
     * resource as placeholder and error.
     */
    private fun loadDocThumbnail(context: Context, fileBean: BaseFileBean): Drawable? {
        val isDocThumbnailSupported = ThumbnailManager.isDocThumbnailSupported(context)
        FileLogger.debugWithTag(TAG, "isDocType -> isDocThumbnailSupported=$isDocThumbnailSupported")
        if (!isDocThumbnailSupported) {
            return null
        }
        val dtn = DocThumbnail(fileBean.path.orEmpty(), fileBean.dateModified, fileBean.size)
        val fileIconId = FileIconHelper.getFileIconResId(fileBean.localType)
        return if (fileBean.localType == FileTypeHelper.TYPE_PPT || fileBean.localType == FileTypeHelper.TYPE_PPTX) {

            loadThumbnail(
                context,
                fileBean,
                dtn,
                fileIconId,
                fileIconId,
                FileImageLoader.pptThumbHeight
            )

        } else {
            loadThumbnail(
                context, fileBean, dtn,
                fileIconId, fileIconId,
                FileImageLoader.otherThumbHeight
            )
        }
    }

    /**
     * Synchronously loads a thumbnail for a DocThumbnail or AudioThumbnailNew model; any other
     * model returns null. The signature built from path, date and size makes Glide's cache miss
     * once the file changes. Any throwable during a load is logged and yields null. The -1
     * defaults for placeholder and wh are handed to Glide unchanged.
     */
    private fun loadThumbnail(
        context: Context,
        fileBean: BaseFileBean,
        targetShortcutType: Any?,
        errorHolder: Int,
        placeHolder: Int = -1,
        wh: Int = -1,
    ): Drawable? {
        FileLogger.debugWithTag(TAG, "displayThumbnail wh:$wh")
        val signature = FileThumbnailSignature(
            fileBean.path.orEmpty(),
            fileBean.dateModified,
            fileBean.size
        )
        val centerCrop = CenterCrop()
        FileLogger.debugWithTag(TAG, "transformation CenterCrop")
        val requestOptions =
            RequestOptions.signatureOf(signature).transform(centerCrop)
        when (targetShortcutType) {
            is DocThumbnail -> {
                try {
                    val transform = RoundedBitmapTransformation(
                        0f,
                        FeatureUtils.isRtl(),
                        true,
                        true,
                        true,
                        true
                    )
                    // Sets the flag on the caller's model object before it is handed to Glide as
                    // the load model.
                    targetShortcutType.isShortcut = true
                    // submit().get() blocks the current thread until Glide delivers the drawable
                    // or fails. A failure surfaces as an exception caught below.
                    val asDrawable: Drawable = Glide.with(context)
                        .asDrawable()
                        .load(targetShortcutType)
                        .apply(requestOptions)
                        .transform(
                            transform
                        )
                        .override(wh, wh)
                        .placeholder(placeHolder)
                        .error(errorHolder)
                        .submit()
                        .get()
                    FileLogger.debugWithTag(TAG, "displayThumbnail Doc -> targetResult is $asDrawable")
                    return asDrawable
                } catch (e: Throwable) {
                    FileLogger.errorWithTag(TAG, "DocThumbnail onFailure: ${e.message}")
                }

            }

            is AudioThumbnailNew -> {
                try {
                    // The audio load decodes to the AudioThumbnailResult class, so the center crop
                    // is registered for that class through AudioThumbnailTransformation. The size
                    // is fixed at 120x120 instead of wh. A result whose mBitmap is null yields
                    // null.
                    val transformation = AudioThumbnailTransformation(centerCrop)
                    val audioRequestOptions = requestOptions.transform(
                        AudioThumbnailResult::class.java,
                        transformation
                    )
                    val audioThumbnail = Glide.with(context).`as`(AudioThumbnailResult::class.java)
                        .load(targetShortcutType)
                        .apply(audioRequestOptions)
                        .override(120, 120)
                        .placeholder(placeHolder)
                        .error(errorHolder).submit().get()
                    FileLogger.debugWithTag(TAG, "displayThumbnail Audio -> targetResult is $audioThumbnail")
                    return audioThumbnail.mBitmap?.let { BitmapDrawable(context.resources, it) }
                } catch (e: Throwable) {
                    FileLogger.errorWithTag(TAG, "AudioThumbnailNew onFailure: ${e.message}")
                }

            }

            else -> {
                //do nothing，continue
            }
        }
        return null
    }

    /**
     * Loads a 120x120 center-cropped drawable. DRM files go through PathThumbnailModel with the
     * raw path; other types load a file URI built from the path. The cache signature is a
     * concatenated string. Example: dateModified 1700000000, size 2048 and not RTL give
     * "17000000002048false7", so a change in date, size or layout direction forces a new load. Any
     * failure is caught and returns null.
     */
    private fun loadGlideThumbnail(context: Context, fileBean: BaseFileBean): Drawable? {
        val fileUri = Uri.fromFile(File(fileBean.path))
        val path = if (fileBean.localType == FileTypeHelper.TYPE_DRM) fileBean.path else null
        val thumbRequestSignature = fileBean.dateModified.toString() + fileBean.size + FeatureUtils.isRtl() + 7
        var shortcutIconRequest: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .signature(ObjectKey(thumbRequestSignature))
            .transform(CenterCrop())
            .override(120, 120)
            .let {
                // Types 16, 8 and 4 use their file icon as both placeholder and error drawable.
                // Every other type gets only the default placeholder.
                val id = when (fileBean.localType) {
                    16 -> {
                        R.drawable.ic_file_video
                    }

                    8 -> {
                        R.drawable.ic_file_audio
                    }

                    4 -> {
                        R.drawable.ic_file_image
                    }

                    else -> null
                }
                id?.let { holder -> it.placeholder(holder).error(holder) }
                    ?: it.placeholder(R.drawable.thumbnail_load_default_place_holder)
            }


        var targetDrawable: Drawable? = null
        try {
            val builder = Glide.with(context).asDrawable()
            if (path.isNullOrEmpty()) builder.load(fileUri)
            else builder.load(PathThumbnailModel(path))
            shortcutIconRequest.frame(0)
            builder.apply(shortcutIconRequest)
                .submit()
                .get().apply {
                    targetDrawable = this
                }
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG, "display: Glide with ${e.message}")
        }
        FileLogger.debugWithTag(TAG, "return targetDrawable $targetDrawable")
        return targetDrawable
    }

    /**
     * Reverse lookup that returns the id (the file path) of the first pinned shortcut whose data
     * URI ends in fileId. Example: fileId 40 matches a URI ending in /40. It returns null for a
     * null context, when nothing matches, or when every URI has a non-numeric last segment.
     */
    fun getShortcutIdByFileId(context: Context?, fileId: Long): String? {
        if (context == null) {
            return null
        }
        val pinnedShortcutsList = context.getSystemService(ShortcutManager::class.java).pinnedShortcuts
        for (shortcutInfo in pinnedShortcutsList) {
            val shortcutFileId = try {
                shortcutInfo.intent?.data?.let { ContentUris.parseId(it) }
            } catch (e: NumberFormatException) {
                null
            }
            if (shortcutFileId != null && shortcutFileId == fileId) {
                return shortcutInfo.id
            }
        }
        return null
    }

    /**
     * Same as buildShortcutInfo except that the caller chooses the id, so the result can target a
     * pinned shortcut whose id differs from the path. The label is the trimmed display name, or an
     * empty string when it is null. ShortcutInfo.Builder rejects an empty label, so a null or
     * blank name makes this throw. runBlocking holds the calling thread while the icon loads on
     * IO.
     */
    fun buildShortcutInfoWithId(context: Context, file: BaseFileBean, id: String): ShortcutInfo {
        FileLogger.debugWithTag(TAG, "id:$id")
        val shortcutLabel = file.displayName?.trim() ?: ""
        FileLogger.debugWithTag(TAG, "name:$shortcutLabel")
        val icon: Icon = runBlocking(Dispatchers.IO) { getShortcutIcon(context, file) }
        val intent = buildOpenIntent(context, file)
        val builder = ShortcutInfo.Builder(context, id)
        return builder.setShortLabel(shortcutLabel)
            .setLongLabel(shortcutLabel)
            .setIcon(icon)
            .setIntent(intent)
            .setDisabledMessage(MyApplication.getContext().getString(R.string.toast_file_not_exist))
            .let { shortcutBean ->
                val extras = PersistableBundle()
                // SKIP_CONFIRM goes into the shortcut's own persistable extras, not into the
                // launch intent that buildOpenIntent returns.
                extras.putBoolean("SKIP_CONFIRM", true)
                shortcutBean.setExtras(extras).build()
            }
    }

    /**
     * Uses the file path as the shortcut id. createShortcut's duplicate check, the file checks in
     * rebuildPinnedShortcuts and the value getShortcutIdByFileId returns all rely on this. Label
     * rules and blocking behave as in buildShortcutInfoWithId.
     */
    fun buildShortcutInfo(context: Context, file: BaseFileBean): ShortcutInfo {
        FileLogger.debugWithTag(TAG, "id:${file.path}")
        val shortcutLabel = file.displayName?.trim() ?: ""
        FileLogger.debugWithTag(TAG, "name:$shortcutLabel")
        val icon: Icon = runBlocking(Dispatchers.IO) { getShortcutIcon(context, file) }
        val intent = buildOpenIntent(context, file)
        val builder = ShortcutInfo.Builder(context, file.path)
        return builder.setShortLabel(shortcutLabel)
            .setLongLabel(shortcutLabel)
            .setIcon(icon)
            .setIntent(intent)
            .setDisabledMessage(MyApplication.getContext().getString(R.string.toast_file_not_exist))
            .let { shortcutBean ->
                val extras = PersistableBundle()
                extras.putBoolean("SKIP_CONFIRM", true)
                shortcutBean.setExtras(extras).build()
            }
    }

    /**
     * Chooses one of three intent shapes. Folders and paths accepted by
     * AndroidDataHelper.startsWithAndroidDataPath get a browse action with the path in CurrentDir.
     * Compressed types get a preview action typed application/zip. Everything else gets
     * ACTION_VIEW with a MIME type chosen from localType. Only the ACTION_VIEW shape carries
     * fileModified and localType, so the other two shapes read back localType 0 in
     * rebuildPinnedShortcuts.
     */
    private fun buildOpenIntent(context: Context, baseFileBean: BaseFileBean): Intent {
        if (!baseFileBean.isFolder() && !AndroidDataHelper.startsWithAndroidDataPath(baseFileBean.path.orEmpty())) {
            if (isCompressedType(baseFileBean)) {
                val intentCompressed = Intent("oppo.intent.action.ACTION_COMPRESS_PREVIEW")
                intentCompressed.addCategory(Intent.CATEGORY_DEFAULT)
                intentCompressed.putExtra(KEY_FROM_FILEMANAGER, true)
                intentCompressed.setDataAndType(
                    UriHelper.getFileUri(
                        baseFileBean,
                        intentCompressed,
                        resolveFileOpenType(baseFileBean.path),
                        false,
                        true
                    ),
                    "application/zip"
                )
                // With CLEAR_TASK plus NEW_TASK, any existing task for the target is cleared
                // before the activity starts. The ACTION_VIEW shape adds only NEW_TASK.
                intentCompressed.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                return intentCompressed
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
                intent.putExtra(KEY_FROM_FILEMANAGER, true)
                // These two extras are what rebuildPinnedShortcuts later compares and filters on;
                // renaming either key breaks stale-shortcut detection.
                intent.putExtra("fileModified", baseFileBean.dateModified)
                intent.putExtra("localType", baseFileBean.localType)
                val path = baseFileBean.path
                // Computed once before the type switch and reused by every branch that sets data.
                // Branches that never call setDataAndType leave this value unused in this method.
                val uri = UriHelper.getFileUri(baseFileBean, intent, resolveFileOpenType(path), false, true)
                when (baseFileBean.localType) {
                    4 -> {
                        intent.putExtra("single-media-id", true)
                        intent.putExtra("enable_thumbLine_preview", false)
                        intent.putExtra("file-type", 2)
                        intent.setDataAndType(uri, "image/*")
                    }

                    8 -> {
                        intent.setDataAndType(uri, "audio/*")
                    }

                    16 -> {
                        intent.setDataAndType(uri, "video/*")
                    }

                    // The file is passed by path in an extra. The action and the extra key depend
                    // on the FeatureUtils and AndroidVersionChecks API checks and on
                    // FeatureCompat's feature check.
                    32 -> {
                        if (FeatureUtils.isApi27OrAbove()) {
                            if (isAtLeastApi23()) {
                                if (FeatureCompat.isOplusThemeStoreSupported()) {
                                    intent.setAction("com.oplus.themestore.action.PREVIEW_THEME")
                                    intent.putExtra("oplus_preview_theme_path", path)
                                } else {
                                    intent.setAction("oppo.intent.action.OPPO_PREVIEW_THEME")
                                    intent.putExtra("oppo_preview_theme_path", path)
                                }
                            } else {
                                intent.setAction("oppo.intent.action.OPPO_PREVIEW_THEME")
                                intent.putExtra("oppo_preview_theme_path", path)
                            }
                        } else {
                            intent.setAction("android.intent.action.OPPO_PREVIEW_THEME")
                            intent.putExtra("oppo_preview_theme_path", path)
                        }
                    }

                    96 -> {
                        intent.setDataAndType(uri, "application/x-pkcs12")
                    }

                    112 -> {
                        intent.setDataAndType(uri, "application/pkix-cert")
                    }

                    3, 512, 1024 -> {
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setDataAndType(uri, "text/plain")
                    }

                    // With a null or empty path this branch only logs, so no MIME type or data is
                    // set here.
                    2048 -> {
                        if (!path.isNullOrEmpty()) {
                            intent.setDataAndType(uri, "text/x-vcard")
                            intent.putExtra(Intent.EXTRA_STREAM, path)
                        } else {
                            FileLogger.debugWithTag(TAG, "CSV_TYPE open error, path is null!")
                        }
                    }

                    // Setting intent.type clears any data. On API 30 and above with a path,
                    // setDataAndType sets both again and read permission on the URI is granted to
                    // the receiver. Otherwise only the type and the path extra are sent.
                    4096 -> {
                        intent.type = "text/x-vcard"
                        if (isAtLeastApi30() && !path.isNullOrEmpty()) {
                            intent.setDataAndType(uri, "text/x-vcard")
                            intent.putExtra(Intent.EXTRA_STREAM, path)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, path)
                        }
                    }

                    8192, 16384 -> {
                        FileLogger.debugWithTag(TAG, "VCS_TYPE")
                        intent.setDataAndType(uri, "text/calendar")
                        intent.putExtra(Intent.EXTRA_STREAM, path)
                    }

                    FileTypeHelper.TYPE_DOC -> {
                        intent.setDataAndType(uri, "application/msword")
                    }

                    FileTypeHelper.TYPE_EPUB -> {
                        intent.setDataAndType(uri, "application/epub+zip")
                    }

                    FileTypeHelper.TYPE_DOCX -> {
                        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                    }

                    FileTypeHelper.TYPE_XLS -> {
                        intent.setDataAndType(uri, "application/vnd.ms-excel")
                    }

                    FileTypeHelper.TYPE_XLSX -> {
                        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    }

                    FileTypeHelper.TYPE_PPT -> {
                        intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                    }

                    FileTypeHelper.TYPE_PPTX -> {
                        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation")
                    }

                    FileTypeHelper.TYPE_PDF -> {
                        intent.setDataAndType(uri, "application/pdf")
                    }

                    FileTypeHelper.TYPE_OFD -> {
                        intent.setDataAndType(uri, "application/ofd")
                    }

                    256 -> {
                        intent.setDataAndType(uri, "text/html")
                    }

                    6 -> {
                        intent.setDataAndType(uri, "application/x-chm")
                    }

                    Int.MIN_VALUE -> {
                        intent.setDataAndType(uri, "application/x-bittorrent")
                    }

                    5 -> {
                        intent.setDataAndType(uri, "application/x-expandedbook")
                    }

                    else -> {
                        val type = FileTypeHelper.getMimeTypeByType(baseFileBean.localType)
                        if (type == "*/*") {
                            intent.data = uri
                        } else {
                            intent.setDataAndType(uri, type)
                        }
                    }
                }
                return intent
            }
        } else {
            val intent = Intent()
            intent.setAction("oplus.intent.action.filemanager.BROWSER_FILE")
            intent.putExtra("CurrentDir", baseFileBean.path)
            intent.putExtra("fromDetail", true)
            intent.putExtra(KEY_FROM_FILEMANAGER, true)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            return intent
        }
    }

    /**
     * Type 128 counts as compressed here, so its shortcuts always take the compressed-preview
     * intent, while getShortcutIcon gives it an icon derived from the file name.
     */
    private fun isCompressedType(fileBean: BaseFileBean): Boolean {
        return fileBean.localType == 128 || fileBean.localType == FileTypeHelper.TYPE_ZIP
                || fileBean.localType == FileTypeHelper.TYPE_RAR || fileBean.localType == FileTypeHelper.TYPE_JAR
                || fileBean.localType == FileTypeHelper.TYPE_7Z
    }

    /**
     * Only these types are refreshed by rebuildPinnedShortcuts. Shortcuts of other types keep
     * their old icon and extras even after their file changes.
     */
    private fun isSupportedLocalType(localType: Int): Boolean {
        return localType == 4 || localType == 16 || localType == 8 || localType == FileTypeHelper.TYPE_DRM
                || FileTypeHelper.isDocType(localType)
    }

    /**
     * When getFileType returns 1, the type is re-resolved from the path with resolveUnknownType.
     * The result is then mapped to an open type through the application context and handed to
     * UriHelper.getFileUri.
     */
    private fun resolveFileOpenType(path: String?): Int {
        val fileType = FileTypeHelper.getFileType(path)
        val openType = if (fileType == 1) FileTypeHelper.resolveUnknownType(path) else fileType
        return FileTypeHelper.getOpenType(MyApplication.getContext(), openType, path)
    }
}
