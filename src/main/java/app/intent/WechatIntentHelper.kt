/*
 * Turns an incoming Intent into a KeyDataResolver.KeyDataBean with a uid and a file name.
 * handleIntent reads the component and the file_name, file_path and file_ext string extras into a
 * KeyInfoFromIntent, then derives both the uid and the name from that one object. The name is the
 * file_name extra when present. Otherwise it is the last file_path segment with its leading
 * digit-and-underscore groups removed. Bad extras are logged and skipped, which leaves empty
 * strings.
 */
package app.intent

import android.content.ComponentName
import android.content.Intent
import android.os.BadParcelableException
import android.os.Bundle
import android.util.Log

class WechatIntentHelper : IntentDataProcessor() {
    data class KeyInfoFromIntent(
        var intentComponent: ComponentName = ComponentName("", ""),
        var fileName: String = "",
        var fileExt: String = "",
        var filePath: String = "",
    )

    companion object {
        private const val TAG = "WechatIntentProcess"
    }

    /**
     * The key info must be read first. The returned file name can be empty when neither the extras
     * nor the path supply one.
     */
    override fun handleIntent(inputIntent: Intent): KeyDataResolver.KeyDataBean {
        val wechatKeyInfo = getKeyInfoFromIntent(inputIntent)
        val uid = generateUid(wechatKeyInfo)
        val fileName = getFileNameFromIntent(wechatKeyInfo)
        return KeyDataResolver.KeyDataBean().apply {
            this.uid = uid
            this.fileName = fileName
        }.also {
            Log.i(TAG, "getKeyDataBeanFromIntent intent $inputIntent, result $it")
        }
    }

    fun generateUid(wechatKeyInfo: KeyInfoFromIntent): String {
        // Joins all four fields. For example, component {com.tencent.mm/}, path /d/1_a.pdf, name
        // a.pdf and ext pdf give "{com.tencent.mm/}_filePath:/d/1_a.pdf_fileName: a.pdf_ext: pdf".
        val uid = StringBuilder(wechatKeyInfo.intentComponent.toShortString())
            .append("_filePath:${wechatKeyInfo.filePath}")
            .append("_fileName: ${wechatKeyInfo.fileName}")
            .append("_ext: ${wechatKeyInfo.fileExt}")
            .toString()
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
            // An implicit intent gets a package-only component, so the uid still starts with a
            // fixed prefix.
            intentComponent = intent.component ?: ComponentName("com.tencent.mm", "")
        }
        if (extras != null) {
            val extraKeys = try {
                // Unparcelling the key set can throw. In that case only the component is filled
                // in, and the result is returned at once.
                extras.keySet()
            } catch (ex: BadParcelableException) {
                Log.e(TAG, "getEntityFromIntent error", ex)
                return result
            }
            Log.i(TAG, "getUidFromIntent start extra keys $extraKeys")
            for (key in extraKeys) {
                // Each key has its own try, so a bad value is logged and the remaining keys are
                // still read.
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
        // Keys match ignoring case, so FILE_NAME also fills fileName, and if both spellings exist
        // the one iterated last wins. All other keys are ignored, and sb only gathers the matched
        // pairs for the log line.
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
        if (fileName.isEmpty()) {
            // file name maybe like ./123456_abc.apk, cut out 123456_
            val path = wechatKeyInfo.filePath
            val fileExt: String = wechatKeyInfo.fileExt
            if (path.isNotEmpty() && fileExt.isNotEmpty()) {
                // The text up to the last slash is cut, so "./123456_abc.apk" gives
                // "123456_abc.apk".
                val index = path.lastIndexOf("/")
                // Needs a slash that is not the last character. A path with no slash, or one
                // ending in a slash, leaves the name empty.
                if (index != -1 && index < path.length - 1) {
                    val tmp = path.substring(index + 1)
                    // The comparison ignores case, so "1_A.PDF" with ext "pdf" passes. Any other
                    // ending leaves the name empty.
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

    fun getFileNameExceptPresuffix(input: String): String {
        var output = input
        runCatching {
            /**
             * 输入的文件名例如: "620404_832_超市.xlsx" 去掉620404_832_即可得到超市.xlsx
             */
            val pattern = "(\\d+_)*((\\S|\\s)*\\.\\w*)"
            // (\\d+_)* repeats greedily, so every leading digits-then-underscore group is dropped.
            // Group 2 then runs to the last dot plus the word characters after it.
            val regex = Regex(pattern)
            val matchResult = regex.find(input)
            // Text with no dot has no match, and the input is returned unchanged. A thrown error
            // is logged by onFailure and gives the same result.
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
