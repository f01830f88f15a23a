package app.thumbnail.fetch

import android.util.Log

/**
 * Centralized logging for the thumbnail module.
 *
 * Provides a single point of control for priority filtering and tag prefixing.
 *
 * Log tags follow the format `{TAG_PREFIX}::Thumbnail::{loggerTag}`.
 */
internal object ThumbnailLog {

    /** Enablement flag reported through [ThumbnailLogAdapter.isEnabled]. */
    var enabled: Boolean = true

    /** Minimum priority threshold. Logs below this level are discarded. */
    var level: Int = Log.VERBOSE

    /** Configurable tag prefix for all thumbnail log tags (e.g., "FileManager"). */
    var tagPrefix: String = "FileManager"

    /** Builds the full log tag: "FileManager::Thumbnail" or "FileManager::Thumbnail::{loggerTag}". */
    fun prefixedTag(loggerTag: String): String {
        // With tagPrefix "FileManager", tag "Doc" gives "FileManager::Thumbnail::Doc", and an
        // empty tag gives "FileManager::Thumbnail".
        return if (loggerTag.isEmpty()) "$tagPrefix::Thumbnail" else "$tagPrefix::Thumbnail::$loggerTag"
    }

    fun debug(loggerTag: String, msg: String) {
        // Level uses Log priorities (VERBOSE 2 … ERROR 6). A message is written only when its
        // priority is ≥ level. `enabled` is not consulted here.
        if (level > Log.DEBUG) return
        // An empty message is replaced by a placeholder so the entry stays visible.
        Log.d(prefixedTag(loggerTag), msg.ifEmpty { "null or empty" })
    }

    fun error(loggerTag: String, msg: String) {
        if (level > Log.ERROR) return
        Log.e(prefixedTag(loggerTag), msg.ifEmpty { "null or empty" })
    }

    fun errorWithCause(loggerTag: String, msg: String, throwable: Throwable) {
        if (level > Log.ERROR) return
        Log.e(prefixedTag(loggerTag), msg.ifEmpty { "null or empty" }, throwable)
    }

    fun warn(loggerTag: String, msg: String) {
        if (level > Log.WARN) return
        Log.w(prefixedTag(loggerTag), msg.ifEmpty { "null or empty" })
    }
}
