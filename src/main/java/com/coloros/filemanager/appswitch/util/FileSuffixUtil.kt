package com.coloros.filemanager.appswitch.util

import android.util.Log

object FileSuffixUtil {

    private const val TAG = "Util"

    @JvmStatic
    fun isFileNameSuffixMatch(fileName: String, fileNameSuffix: List<String>?, includeNoSuffix: Boolean): Boolean {
        var result = includeNoSuffix
        Log.i(TAG, "checkFileNameSuffixMeet fileName $fileName, suffix $fileNameSuffix, includeNoSuffix $includeNoSuffix")
        // 配置文件后缀不存在或者为空数组，则直接返回true
        if (fileNameSuffix.isNullOrEmpty()) {
            Log.i(TAG, "checkFileNameSuffixMeet suffixList is empty, return true")
            return true
        }
        val splitName = fileName.split(".", ignoreCase = true)
        val hasSuffix = splitName.size > 1
        // Names without a "." fall back to includeNoSuffix. Matching uses a case-insensitive
        // endsWith on the whole name, so "pdf" matches both "a.PDF" and "a.xpdf".
        if (hasSuffix) {
            result = fileNameSuffix.any { fileName.endsWith(it, true) }
        }

        Log.i(TAG, "checkFileNameSuffixMeet splitName $splitName hasSuffix $hasSuffix, result: $result")
        return result
    }
}
