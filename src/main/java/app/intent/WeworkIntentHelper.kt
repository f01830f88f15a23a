/*
 * Builds a KeyDataResolver.KeyDataBean from an Intent. It reads the component and the file_name,
 * file_path and file_ext string extras into a KeyInfoFromIntent, then derives the uid and the file
 * name from that object. The uid uses only the component and file_path, so intents with the same
 * path share a uid whatever their name or extension. A missing name is cut from the path's last
 * segment after one leading digit-and-underscore run is removed.
 */
package app.intent

import android.content.ComponentName
import android.content.Intent
import android.os.BadParcelableException
import android.os.Bundle
import android.util.Log

class WeworkIntentHelper : IntentDataProcessor() {
    data class KeyInfoFromIntent(
        var intentComponent: ComponentName = ComponentName("", ""),
        var fileName: String = "",
        var fileExt: String = "",
        var filePath: String = "",
    )

    companion object {
        private const val TAG = "WeworkIntentProcess"
    }

    /**
     * Both the uid and the file name come only from the key info, so it is read first.
     */
    override fun handleIntent(inputIntent: Intent): KeyDataResolver.KeyDataBean {
        val wechatKeyInfo = getKeyInfoFromIntent(inputIntent)
        val uid = generateUid(wechatKeyInfo)
        val fileName = getFileNameFromIntent(wechatKeyInfo)
        val keyDataBeanFromIntent =
            KeyDataResolver.KeyDataBean().apply {
                this.uid = uid
                this.fileName = fileName
            }.also {
                Log.i(TAG, "getKeyDataBeanFromIntent intent $inputIntent, result $it")
            }
        // The resolved bean is logged and returned
        return keyDataBeanFromIntent
    }

    fun generateUid(keyInfo: KeyInfoFromIntent): String {
        // For example, component {com.tencent.wework/} and path /d/1_a.pdf give
        // "{com.tencent.wework/}_filePath:/d/1_a.pdf". An absent path leaves just the component
        // and the label.
        val uid =
            keyInfo.intentComponent.toShortString() +
                "_filePath:${keyInfo.filePath}"
        Log.i(
            TAG,
            "getUidFromIntent no real file, no cloud File, generate uuid $uid as uid"
        )
        return uid
    }

    fun getKeyInfoFromIntent(intent: Intent): KeyInfoFromIntent {
        val intentData = intent.data
        val extras = intent.extras
        val sb = StringBuilder()
        var result = KeyInfoFromIntent().apply {
            // An implicit intent gets a package-only component, so the uid keeps a fixed prefix.
            intentComponent = intent.component ?: ComponentName("com.tencent.wework", "")
        }
        if (extras != null) {
            val extraKeys = try {
                // Unparcelling the keys can throw. In that case only the component is set, and the
                // result is returned at once.
                extras.keySet()
            } catch (ex: BadParcelableException) {
                Log.e(TAG, "getEntityFromIntent error", ex)
                return result
            }
            Log.i(TAG, "getUidFromIntent start extra keys $extraKeys")
            for (key in extraKeys) {
                // Each key has its own try, so a bad value is logged and the loop moves on to the
                // next key.
                try {
                    collectFileField(key, extras, sb, result)
                } catch (ex: BadParcelableException) {
                    Log.e(TAG, "getEntityFromIntent error", ex)
                } catch (ex: ClassCastException) {
                    Log.e(TAG, "getEntityFromIntent error", ex)
                }
            }
        }
        Log.i(
            TAG,
            "getUidFromIntent end" + " itent: $intent intentData $intentData, extras: $extras, sb $sb, result: $result"
        )
        return result
    }

    fun collectFileField(
        key: String,
        extras: Bundle,
        sb: StringBuilder,
        result: KeyInfoFromIntent
    ) {
        // Keys match ignoring case, so if both FILE_PATH and file_path exist, the one iterated
        // last wins. Unmatched keys are ignored, and sb only feeds the log line.
        val value: String?
        when {
            "file_name".equals(key, true) -> {
                value = extras.getString(key)
                sb.append("key $key, value $value\n")
                result.fileName = value ?: ""
            }

            "file_path".equals(key, true) -> {
                value = extras.getString(key)
                sb.append("key $key, value $value\n")
                result.filePath = value ?: ""
            }

            "file_ext".equals(key, true) -> {
                value = extras.getString(key)
                sb.append("key $key, value $value\n")
                result.fileExt = value ?: ""
            }
        }
    }

    fun getFileNameFromIntent(wechatKeyInfo: KeyInfoFromIntent): String {
        var fileName: String = wechatKeyInfo.fileName
        // A non-empty file_name is used as is. Otherwise the name stays empty unless both the path
        // and the extension are present.
        if (fileName.isEmpty()) {
            // file name maybe like ./123456_abc.apk, cut out 123456_
            val path = wechatKeyInfo.filePath
            val fileExt: String = wechatKeyInfo.fileExt
            if (path.isNotEmpty() && fileExt.isNotEmpty()) {
                // The text up to the last slash is cut, so "./123456_abc.apk" gives
                // "123456_abc.apk".
                val index = path.lastIndexOf("/")
                // The slash must not be the last character, so the segment cut after it is never
                // empty.
                if (index != -1 && index < path.length - 1) {
                    val tmp = path.substring(index + 1)
                    // Checks, ignoring case, that the segment ends with the given extension. If
                    // not, the name stays empty.
                    if (tmp.endsWith(fileExt, true)) {
                        fileName = getFileNameExceptPresuffix(tmp)
                        Log.i(
                            TAG,
                            "getFileNameFromIntent substring index $index, tmp $tmp"
                        )
                    }
                }
            }
        }
        Log.i(TAG, "getFileNameFromIntent $fileName")
        return fileName
    }

    private fun getFileNameExceptPresuffix(input: String): String {
        var output = input
        runCatching {
            // Drops one leading run of digits and underscores before the name
            val pattern = "(\\d*_*)((\\S|\\s)*\\.\\w*)"
            val regex = Regex(pattern)
            val matchResult = regex.find(input)
            // Text with no dot has no match, and the input is returned. Errors are logged by
            // onFailure and also return the input.
            matchResult?.let {
                output = it.groups[2]?.value ?: input
            }
        }.onFailure {
            Log.e(TAG, "getFileNameExceptPresuffix ", it)
        }
        Log.i(TAG, "getFileNameExceptPresuffix input $input, output $output")
        return output
    }
}
