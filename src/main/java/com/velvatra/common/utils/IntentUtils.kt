/*
 * Reads Intent extras so that failures never reach the caller. Each getter returns null, or the
 * caller's default, for a null intent or when reading the extra throws, and logs the exception.
 * The other helpers write extras, resolve a title from a Bundle, and set an intent's data with a
 * MIME type derived from a file name when possible.
 */
package com.velvatra.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.webkit.MimeTypeMap
import java.io.Serializable

/** IntentUtils under the name most list pages import. */
typealias IntentExtrasUtil = IntentUtils

object IntentUtils {

    /**
     * An exception while reading the extras, such as a failed unparcel, leaves the result null.
     */
    @JvmStatic
    fun getParcelableArrayListExtra(intent: Intent?, key: String?): ArrayList<Parcelable>? {
        var list: ArrayList<Parcelable>? = null
        if (intent != null) {
            try {
                list = intent.getParcelableArrayListExtra(key)
            } catch (e: Exception) {
                FileLogger.errorWithTag("IntentUtils", "getParcelableArrayList: ${e.message}")
            }
        }

        return list
    }

    @JvmStatic
    fun getParcelableExtra(intent: Intent?, key: String?): Parcelable? {
        var item: Parcelable? = null
        if (intent != null) {
            try {
                item = intent.getParcelableExtra(key)
            } catch (e: Exception) {
                FileLogger.errorWithTag("IntentUtils", "getParcelableArrayList: ${e.message}")
            }
        }

        return item
    }

    @JvmStatic
    fun getStringArrayListExtra(intent: Intent?, key: String?): ArrayList<String>? {
        var list: ArrayList<String>? = null
        if (intent != null) {
            try {
                list = intent.getStringArrayListExtra(key)
            } catch (e: Exception) {
                FileLogger.errorWithTag("IntentUtils", "getStringArrayList: ${e.message}")
            }
        }

        return list
    }

    @JvmStatic
    fun getIntExtra(intent: Intent?, key: String?, defaultValue: Int): Int {
        // The default comes back for a null intent, a throwing read, or a missing key via
        // getIntExtra itself.
        var result = defaultValue
        if (intent != null) {
            try {
                result = intent.getIntExtra(key, defaultValue)
            } catch (e: Exception) {
                FileLogger.errorWithTag("IntentUtils", "getInt: ${e.message}")
            }
        }

        return result
    }

    @JvmStatic
    fun getLongExtra(intent: Intent?, key: String?, defaultValue: Long): Long {
        // Same fallback rule as getIntExtra.
        var result = defaultValue
        if (intent != null) {
            try {
                result = intent.getLongExtra(key, defaultValue)
            } catch (e: Exception) {
                FileLogger.errorWithTag("IntentUtils", "getLong: ${e.message}")
            }
        }

        return result
    }

    @JvmStatic
    fun getBooleanExtra(intent: Intent?, key: String?, defaultValue: Boolean): Boolean {
        var result = defaultValue
        if (intent != null) {
            try {
                result = intent.getBooleanExtra(key, defaultValue)
            } catch (e: Exception) {
                FileLogger.errorWithTag("IntentUtils", "getBoolean: ${e.message}")
            }
        }
        return result
    }

    @JvmStatic
    fun getStringExtra(intent: Intent?, key: String?): String? {
        // A null intent or a throwing read returns an empty string, while a readable intent
        // lacking the key returns null.
        var value: String? = ""

        if (intent != null) {
            try {
                value = intent.getStringExtra(key)
            } catch (e: Exception) {
                FileLogger.errorWithTag("IntentUtils", "getString: ${e.message}")
            }
        }

        return value
    }

    @JvmStatic
    fun getSerializableExtra(
        intent: Intent?,
        key: String?,
    ): Serializable? {
        var result: Serializable? = null
        if (intent == null) return result

        // Catches Throwable, wider than the other getters, so errors raised while deserialising
        // also give null.
        try {
            result = intent.getSerializableExtra(key)
        } catch (t: Throwable) {
            FileLogger.errorWithTag("IntentUtils", "getSerializableExtra -> error cause ${t.message}")
        }
        return result
    }

    /** Puts [value] under [key]; the value comes first, as the pickers write it. */
    @JvmStatic
    fun putExtra(intent: Intent, value: String?, key: String) {
        // Arguments run value then key, the reverse of Intent.putExtra; both are strings, so a
        // swapped call still compiles.
        intent.putExtra(key, value)
    }

    @JvmStatic
    fun getTitle(
        context: Context,
        bundle: Bundle,
    ): String {
        // -1 stands for no resource ID and is also getInt's result when the key is absent; then
        // TITLE is used, or an empty string if that is absent too.
        val resId: Int = bundle.getInt("TITLE_RES_ID", -1)
        if (resId != -1) {
            return context.getString(resId)
        } else {
            return bundle.getString("TITLE")?: ""
        }
    }

    @JvmStatic
    fun setDataAndMimeType(intent: Intent, uri: Uri?, name: String?, mimetype: String?) {
        // Extension lookup needs both a URI and a non-empty name; otherwise the passed type is set
        // as is, even with a null uri.
        if (uri != null && !name.isNullOrEmpty()) {
                val extension: String? = FileTypeUtils.getFileExtension(name)
                val mimeTypeMapSingleton = MimeTypeMap.getSingleton()
                val mimeTypeFromExtension: String? = mimeTypeMapSingleton
                    .getMimeTypeFromExtension(extension)
                // A known extension overrides the passed mimetype; an unknown or absent one falls
                // back to it.
                if (mimeTypeFromExtension.isNullOrEmpty()) {
                    intent.setDataAndType(uri, mimetype)
                } else {
                    FileLogger.debugWithTag(
                        "IntentUtils",
                        "processIntent mimetype = ${mimeTypeFromExtension}"
                    )
                    intent.setDataAndType(uri, mimeTypeFromExtension)
                }
        } else {
            intent.setDataAndType(uri, mimetype)
        }
    }

}
