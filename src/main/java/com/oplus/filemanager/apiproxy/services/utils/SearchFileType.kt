/*
 * Maps a numeric search file type to document suffixes. Type 0 means all thirteen suffixes, and n
 * from 1 to 13 picks the nth entry of getAllSuffixes. getFilterSuffixList then passes that list
 * through filterHidden on a resolved FileListHelper, when one is registered, and keeps only the
 * String results. isSearchableType accepts only types 0 to 3.
 */
package com.oplus.filemanager.apiproxy.services.utils

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import app.category2.FileListHelper

object SearchFileType {

    @JvmStatic
    fun getAllSuffixes(): List<String> {
        return mutableListOf<String>().apply {
            add(".doc")
            add(".xls")
            add(".ppt")
            add(".pdf")
            add(".ofd")
            add(".iwork")
            add(".xmind")
            add(".visio")
            add(".txt")
            add(".cad")
            add(".psd")
            add(".ai")
            add(".md")
        }
    }

    @JvmStatic
    fun getDocSuffix(fileType: Int): String {
        // Types are 1-based, so fileType 1 gives index 0, ".doc". Type 0, or any value above 13,
        // falls outside the list and throws.
        val index = fileType - 1
        val suffix = getAllSuffixes()[index]
        FileLogger.debugWithTag("SearchFileType", "getDocSuffix fileType:$fileType -> suffix:$suffix")
        return suffix
    }

    @JvmStatic
    fun getFilterSuffixList(fileType: Int): List<String> {
        val suffixList =
            if (fileType == 0)
                getAllSuffixes()
            else
                listOf(getDocSuffix(fileType))
        FileLogger.debugWithTag("SearchFileType", "getFilterSuffixList fileType:$fileType suffixList:$suffixList")
        // When no FileListHelper is registered, the list is returned unfiltered.
        val fileListHelper: FileListHelper = LazyResolver.resolve<FileListHelper>() ?: return suffixList
        val list = fileListHelper.filterHidden(ArrayList(suffixList)).filterIsInstance<String>()
        FileLogger.debugWithTag("SearchFileType", "getFilterSuffixList fileType:$fileType list:$list")
        return list
    }

    @JvmStatic
    fun isSearchableType(fileType: Int): Boolean {
        return setOf(0, 1, 2, 3).contains(fileType)
    }
}
