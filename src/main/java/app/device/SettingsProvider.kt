package app.device

import android.content.ContentResolver
import android.net.Uri

/**
 * Typed reads of one table of the system settings.
 */
interface SettingsProvider {
    fun getFloat(cr: ContentResolver, name: String, default: Float): Float

    fun getInt(cr: ContentResolver, name: String, default: Int): Int

    fun getLong(cr: ContentResolver, name: String, default: Long): Long

    fun getString(cr: ContentResolver, name: String, def: String): String

    fun getUriFor(name: String): Uri

    /**
     * The value that [read] gives, or [def] when it gives null.
     */
    fun getOrDefault(def: String, read: () -> String?): String = read() ?: def
}
