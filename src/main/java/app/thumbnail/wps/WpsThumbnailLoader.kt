/*
 * Turns document thumbnail requests into snapshot tasks on one shared SnapshotManager, which
 * getWpsClient creates on first use and release discards. loadThumbnail grants the snapshot
 * package read access to the document, builds SnapshotParams and stores them in pendingLoads under
 * the thumbnail model. cancel looks those params up again and passes the same instance to
 * cancelSnapshot. After release, the next load builds a fresh manager. isVersionNameAbove checks
 * the installed package's version name against a minimum, comparing it part by part as numbers.
 */
package app.thumbnail.wps

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import com.velvatra.thumbnail.doc.DocThumbnail
import com.velvatra.thumbnail.doc.IDocThumbnailCallback
import com.velvatra.thumbnail.doc.IDocThumbnailLoader
import com.velvatra.thumbnail.doc.wps.IWpsThumbnailLogger
import com.velvatra.thumbnail.doc.wps.InstalledCheck
import app.snapshot.SnapshotManager
import app.snapshot.SnapshotParams
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads document thumbnails through the WPS Lite snapshot service. Every load targets the
 * "cn.norvavio.moffice.lite" package, which must be installed at version "1.4.7" or later.
 */
class WpsThumbnailLoader(val context: Context, val logger: IWpsThumbnailLogger) : IDocThumbnailLoader {

    /**
     * Volatile, so the unlocked read in getWpsClient sees a manager that another thread published.
     * It is null until the first load and again after release.
     */
    @Volatile
    private var wpsClient: SnapshotManager? = null

    /**
     * Evaluated once, on the first isSupported call, and cached for the loader's lifetime.
     */
    private val supportCheck = lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstalledCheck(this))

    /**
     * Computed once: true only when the package manager returns a non-null version name. It is
     * false when the lookup throws.
     */
    internal val wpsHelper = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getWpsVersionName("cn.norvavio.moffice.lite") != null }

    /**
     * Holds each in-flight thumbnail's params. cancel must hand the same instance back to the
     * manager.
     */
    val pendingLoads = ConcurrentHashMap<DocThumbnail, SnapshotParams>()

    override val shallSampleBitmap: Boolean
        get() = false

    override fun cancel(thumbModel: DocThumbnail) {
        // Nothing to cancel when no manager exists yet or the model has no pending entry.
        val wpsClientUnwrapped = wpsClient ?: return
        val params = pendingLoads[thumbModel] ?: return
        logger.d("WpsDocThumbnailLoader", "cancel: doc=${buildCacheKey(thumbModel.uri)}")
        wpsClientUnwrapped.cancelSnapshot(params)
        pendingLoads.remove(thumbModel)
    }

    override fun isSupported(): Boolean =
        supportCheck.value

    override fun loadThumbnail(model: DocThumbnail?, width: Int, height: Int, snapshotCallback: IDocThumbnailCallback) {
        if (model?.uri == null) {
            snapshotCallback.onLoadFailed(Exception("uri cannot be null"))
            return
        }
        logger.d("WpsDocThumbnailLoader", "loadThumbnail: start, doc=${buildCacheKey(model.uri)}")
        // The snapshot package reads the document itself, so it needs a read grant on this uri
        // first.
        context.grantUriPermission("cn.norvavio.moffice.lite", model.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The extension is the text after the last dot of the whole uri string. For a uri with no
        // dot it is null.
        val mimeType = getWpsClient().getMimeType(getFileExtension(model.uri))
        // Uptime is used so the elapsed time handed to the callback ignores wall-clock changes.
        val start = SystemClock.uptimeMillis()
        val params = SnapshotParams()
            .setUri(model.uri)
            .setInputPath(mimeType)
            .setTag(sizeKey(width, height))
            .setCacheTime(model.lastModified)
            .setSizeHint(model.size)
        // Stored before the task starts, so a cancel arriving during the load can find it.
        pendingLoads[model] = params
        getWpsClient().createTask(params, DocThumbnailSnapshotCallback(start, this, snapshotCallback, params, model)).load()
    }

    override fun release() {
        wpsClient?.let {
            logger.d("WpsDocThumbnailLoader", "release")
            it.release()
        }
        // Cleared even when no manager existed, so the next getWpsClient call builds and
        // configures a new one.
        wpsClient = null
        // Pending entries are dropped without any cancelSnapshot calls.
        pendingLoads.clear()
    }

    private fun getWpsVersionName(pkgName: String): String? {
        return runCatching {
            // getPackageInfo throws when the package is not installed. runCatching logs that and
            // turns it into null.
            context.packageManager.getPackageInfo(pkgName, 0).versionName
        }.onFailure {
            logger.e("WpsDocThumbnailLoader", "getWpsVersionName: ERROR! $it")
        }.getOrNull()
    }

    fun isVersionNameAbove(pkgName: String): Boolean {
        val version = getWpsVersionName(pkgName)
        logger.d("WpsDocThumbnailLoader", "isVersionNameAbove: version is $version, package is $pkgName")
        // Numeric part-by-part comparison: "1.4.7", "1.5.0" and "1.10.0" pass, "1.4.6" fails. A
        // null or empty version means unsupported.
        return !version.isNullOrEmpty() && compareVersionNames(version, "1.4.7") >= 0
    }

    /**
     * Compares each dot-separated part as a number taken from its leading digits. Missing or
     * non-numeric parts count as 0. Examples: "1.4.7-beta" vs "1.4.7" gives 0, "1.4" vs "1.4.0"
     * gives 0, and "1.10" vs "1.9" is positive because 10 > 9.
     */
    private fun compareVersionNames(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
            val y = pb.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    /**
     * Double-checked locking: the fast path reads the volatile field without a lock, and the
     * recheck inside the lock lets only one thread create the manager. The lock is the
     * SnapshotManager class object.
     */
    internal fun getWpsClient(): SnapshotManager {
        var client = wpsClient
        if (client != null) {
            return client
        }
        synchronized(SnapshotManager::class.java) {
            client = wpsClient
            if (client != null) {
                return client!!
            }
            client = SnapshotManager.getInstance(context)
            // The manager is configured before it is assigned to wpsClient, so no other thread can
            // get it half set up.
            client.setLogEnabled(logger.isEnabled)
            client.setAsyncEnabled(false)
            client.setMemoryCacheEnabled(false)
            wpsClient = client
        }
        return client!!
    }

    companion object {
        /**
         * For example, 200 and 100 give "200X100", used as the snapshot tag.
         */
        private fun sizeKey(width: Int, height: Int): String = "${width}X$height"
        @JvmStatic
        fun buildCacheKey(uri: Uri?): String = "${uri.hashCode()}_${getFileExtension(uri)}"
        private fun getFileExtension(uri: Uri?): String? {
            val uriStr = uri?.toString()
            if (uriStr.isNullOrEmpty() || !uriStr.contains(".")) {
                return null
            }
            return if (uriStr.split(".").isEmpty()) {
                null
            } else {
                uriStr.split(".")[uriStr.split(".").size - 1]
            }
        }
    }
}
