package recentcard.controller

import app.cardwidget.RecentPreviewFinder
import app.fileutil.createShareUri
import app.fileutil.getIconForType
import app.labels.CardWidgetThumbnailGenerator
import app.labels.ThumbnailPathUtils
import app.result.RecentFileEntity
import com.google.gson.Gson
import com.oplus.filemanager.cardwidget.recent.controller.loader.CategoryRecentLoader
import com.oplus.filemanager.cardwidget.recent.controller.loader.RecentCardLoadCallback
import com.oplus.filemanager.cardwidget.recent.data.RecentCard
import com.oplus.filemanager.cardwidget.recent.data.RecentCardItemData
import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileManagerUtils
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.apache.commons.io.FilenameUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the recent files a system recent card shows (at most [maxCount], of the card's category)
 * and turns them into the card's data: the category title and one entry per file.
 */
class RecentCardDataController(private val maxCount: Int) {

    /**
     * first is true when the card's category has no recent file; second is the card's data in
     * both cases.
     */
    suspend fun loadCardData(
        card: RecentCard,
        previewItems: List<RecentPreviewItem>
    ): Pair<Boolean, JSONObject> {
        val files = loadFiles(card).filterIsInstance<RecentFileEntity>().take(maxCount)
        val items = files.map { toItemData(it) }
        val data = JSONObject()
        data.put(KEY_TITLE, RecentPreviewFinder.findPreviewItem(card.type, card.name, previewItems).name)
        data.put(KEY_TYPE, card.type)
        data.put(KEY_ITEMS, JSONArray(Gson().toJson(items)))
        return Pair(items.isEmpty(), data)
    }

    private suspend fun loadFiles(card: RecentCard): List<*> = suspendCancellableCoroutine { cont ->
        CategoryRecentLoader(card.type, maxCount, card.name).loadRecent(object : RecentCardLoadCallback {
            // The loader reports no result through onLoadStart.
            override fun onLoadStart() {
                if (cont.isActive) cont.resume(emptyList<Any>())
            }

            override fun onLoadSuccess(result: List<*>) {
                if (cont.isActive) cont.resume(result)
            }
        })
    }

    private fun toItemData(file: RecentFileEntity): RecentCardItemData {
        val context = MyApplication.getAppContext()
        val path = file.absolutePath
        val name = file.displayName ?: FilenameUtils.getName(path)
        var img = getIconForType(file.localType)
        var imageType = IMAGE_TYPE_ICON
        if (ThumbnailPathUtils.isSupportedType(file.localType)) {
            CardWidgetThumbnailGenerator.generate(file.localType, path, file.dateModified, file.size)
            val thumbnail = File(ThumbnailPathUtils.getThumbnailPath(path, file.dateModified, file.size))
            if (thumbnail.exists() && thumbnail.length() > 0L) {
                img = createShareUri(context, thumbnail, CARD_HOSTS).toString()
                imageType = IMAGE_TYPE_THUMBNAIL
            }
        }
        return RecentCardItemData(
            title = name,
            date = FileManagerUtils.formatDateTime(context, file.dateModified),
            img = img,
            filePath = path,
            fileName = FilenameUtils.getBaseName(name),
            fileExt = FilenameUtils.getExtension(name),
            imageType = imageType,
            hasData = true
        )
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_TYPE = "type"
        private const val KEY_ITEMS = "items"
        private const val IMAGE_TYPE_ICON = "icon"
        private const val IMAGE_TYPE_THUMBNAIL = "thumbnail"
        private val CARD_HOSTS = arrayOf("com.coloros.assistantscreen", "com.android.launcher", "com.oppo.launcher")
    }
}
