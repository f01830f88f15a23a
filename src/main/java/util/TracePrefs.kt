package util

import android.content.Context
import app.device.PrefsStore
import app.device.ProcessNameCache

/** The link-trace SDK's values kept in its own store (PrefsStore). */
fun Context.getLong(key: String): Long = PrefsStore.getLong(this, key)

fun Context.putLong(key: String, value: Long) = PrefsStore.putLong(this, key, value)

fun Context.remove(key: String) = PrefsStore.remove(this, key)

/** The name of this process, for the SDK's log lines ("" without a context). */
fun getProcessName(context: Context?): String = context?.let { ProcessNameCache.getProcessName(it) } ?: ""
