/*
 * Implements SettingsProvider by delegating each read to Android's Settings.System table; the
 * numeric getters pass their default to the platform, which returns it when the setting is absent
 * or can't be parsed.
 */
package app.device

import android.content.ContentResolver
import android.net.Uri
import android.provider.Settings

object SystemSettingsReader : SettingsProvider {

    override fun getFloat(cr: ContentResolver, name: String, default: Float): Float =
        Settings.System.getFloat(cr, name, default)

    override fun getInt(cr: ContentResolver, name: String, default: Int): Int =
        Settings.System.getInt(cr, name, default)

    override fun getLong(cr: ContentResolver, name: String, default: Long): Long =
        Settings.System.getLong(cr, name, default)

    /**
     * String reads instead go through getOrDefault with def.
     */
    override fun getString(cr: ContentResolver, name: String, def: String): String =
        getOrDefault(def) { Settings.System.getString(cr, name) }

    override fun getUriFor(name: String): Uri =
        Settings.System.getUriFor(name)
}
