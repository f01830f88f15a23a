/*
 * Gives synchronous boolean access to one fixed preferences file. Each call blocks the calling
 * thread with runBlocking while a delayed-action block clears, reads or writes. Failures are
 * caught and logged and never rethrown. getBoolean falls back to the caller's default, and
 * clearPreferences and putBoolean give the caller no sign that they failed.
 */
package app.thumbnail.fetch

import android.content.Context
import com.velvatra.thumbnail.ClearPrefsDelayedAction
import com.velvatra.thumbnail.ReadBooleanPrefDelayedAction
import com.velvatra.thumbnail.WritePrefDelayedAction
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

object PreferencesUtils {

    private const val TAG = "PreferencesUtils"

    private const val prefsName = "OnlyRetrieveFromCache"

    fun clearPreferences(context: Context) {
        ThumbnailLog.debug(TAG, "clear: $prefsName")
        runCatching {
            // runBlocking holds the caller until the clear finishes, so this should not be called
            // where blocking is not allowed.
            runBlocking(block = ClearPrefsDelayedAction(context, prefsName))
        }.onFailure {
            ThumbnailLog.error(TAG, "clear failed: $prefsName: ${it.message}")
        }
    }

    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        // A mutable box is handed to the read action as its result holder, since runBlocking's own
        // return value is not used. It is seeded with defValue so a value exists even if the
        // action never writes it.
        val result = Ref.BooleanRef().apply { element = defValue }
        runCatching {
            runBlocking(
                block = ReadBooleanPrefDelayedAction(
                    context = context,
                    prefsName = prefsName,
                    result = result,
                    key = key,
                    defaultValue = defValue
                )
            )
        }.onFailure {
            ThumbnailLog.error(
                TAG,
                "get failed: $prefsName: [$key, $defValue], ${it.message}"
            )
            // We should return default value.
            result.element = defValue
        }
        ThumbnailLog.debug(TAG, "get: $prefsName: [$key, ${result.element}, $defValue]")
        return result.element
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        ThumbnailLog.debug(TAG, "put: $prefsName: [$key, $value]")
        // A failed write is only logged; the caller cannot tell that the value was not stored.
        runCatching {
            runBlocking(
                block = WritePrefDelayedAction(
                    context = context,
                    prefsName = prefsName,
                    key = key,
                    value = value
                )
            )
        }.onFailure {
            ThumbnailLog.error(
                TAG,
                "put failed: $prefsName: [$key, $value], ${it.message}"
            )
        }
    }
}
