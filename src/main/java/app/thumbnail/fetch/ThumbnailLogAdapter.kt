/*
 * Exposes ThumbnailLog through the IWpsThumbnailLogger interface. Debug calls, and warn or error
 * calls without a throwable, go straight to ThumbnailLog. Verbose, info and warn-with-throwable
 * have no ThumbnailLog counterpart, so they apply the same level check, tag prefix and
 * empty-message substitution themselves before calling android.util.Log. isEnabled only reports
 * ThumbnailLog.enabled, and no method here reads that flag.
 */
package app.thumbnail.fetch

import com.velvatra.thumbnail.doc.wps.IWpsThumbnailLogger

/**
 * [IWpsThumbnailLogger] implementation that routes to [ThumbnailLog].
 *
 * Uses [ThumbnailLog.prefixedTag] consistently so WPS tags appear under the same `::Thumbnail` hierarchy
 * as other module logs.
 */
object ThumbnailLogAdapter : IWpsThumbnailLogger {
    private const val INFO_PRIORITY = android.util.Log.INFO
    private const val VERBOSE_PRIORITY = android.util.Log.VERBOSE

    override fun v(tag: String, msg: String) {
        // Example: with ThumbnailLog.level set to Log.DEBUG (3), VERBOSE (2) fails this check and
        // the message is dropped.
        if (ThumbnailLog.level <= VERBOSE_PRIORITY) {
            android.util.Log.v(ThumbnailLog.prefixedTag(tag), msg.ifEmpty { "null or empty" })
        }
    }

    override fun d(tag: String, msg: String) {
        ThumbnailLog.debug(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        if (ThumbnailLog.level <= INFO_PRIORITY) {
            android.util.Log.i(ThumbnailLog.prefixedTag(tag), msg.ifEmpty { "null or empty" })
        }
    }

    override fun w(tag: String, msg: String, tr: Throwable?) {
        if (tr == null) {
            ThumbnailLog.warn(tag, msg)
        } else if (ThumbnailLog.level <= android.util.Log.WARN) {
            android.util.Log.w(ThumbnailLog.prefixedTag(tag), msg.ifEmpty { "null or empty" }, tr)
        }
    }

    override fun e(tag: String, msg: String, tr: Throwable?) {
        if (tr == null) {
            ThumbnailLog.error(tag, msg)
        } else {
            ThumbnailLog.errorWithCause(tag, msg, tr)
        }
    }

    override val isEnabled: Boolean
        get() = ThumbnailLog.enabled
}
