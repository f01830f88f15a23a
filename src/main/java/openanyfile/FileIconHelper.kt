package openanyfile

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import com.oplus.openanyfile.preview.ui.FileOpenActivity
import com.oplus.openanyfile.preview.ui.FilePreviewActivity
import com.velvatra.common.helper.FileTypeHelper
import java.util.LinkedList

/**
 * The web viewer's shared state: web views that keep loading a file's cache after their page was
 * closed (by file path, and in the order they were sent to the background), the receiver that
 * drops them when the network goes, and the file types the viewer offers to save or to edit in a
 * CAD app.
 */
object FileIconHelper {
    val webViewMap = HashMap<String, WebView>()

    val webViewQueue = LinkedList<WebView?>()

    /** 1 while [netWorkChangeReceiver] is registered, 0 otherwise. */
    var networkReceiverState = 0

    val netWorkChangeReceiver by lazy { FileOpenActivity.NetWorkChangeReceiver() }

    /** Destroys the web view a message carries, on the main thread. */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            (msg.obj as? WebView)?.destroy()
        }
    }

    fun getFileType(path: String?): Int = FileTypeHelper.getTypeByName(path)

    /** Drawings (dwg, dxf, dwf), which a CAD app can edit. */
    fun isCadType(type: Int): Boolean = type in 1879048196..1879048198

    /**
     * The iWork formats (keynote, pages, numbers): the viewer converts them, and the page offers
     * to save the converted copy (and recommends it on leaving when another app sent the file).
     */
    fun isSaveableType(type: Int): Boolean = type in 1879048192..1879048194

    /** The same rule as [isSaveableType], by file extension. */
    fun isIworkType(extension: String?): Boolean = isSaveableType(FileTypeHelper.getTypeByExtension(extension))

    /** Drawings are shown on the dark canvas of CAD viewers, so the page switches to night mode for them. */
    fun needsNightMode(extension: String?): Boolean = isCadType(FileTypeHelper.getTypeByExtension(extension))

    /**
     * Points a view intent for [filePath] at the app's own open-any-file page, which previews the
     * file or offers the apps that open it.
     */
    fun resolveViewIntent(intent: Intent, filePath: String, context: Context) {
        intent.setClass(context, FilePreviewActivity::class.java)
    }
}
