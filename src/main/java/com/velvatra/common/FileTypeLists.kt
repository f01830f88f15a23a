/*
 * Groups file extensions into one list per document or image family and merges them all into a
 * single combined list. Entries are lowercase with no leading dot. The category lists are mutable
 * ArrayList objects that Java sees as static getters through @JvmStatic.
 */
package com.velvatra.common

object FileTypeLists {
    @JvmStatic
    val pptExtensions = arrayListOf(
        "ppt", "pot", "pps", "dps", "dpss", "dpt",
        "pptx", "potx", "ppsx", "pptm", "potm", "ppsm"
    )

    @JvmStatic
    val docExtensions = arrayListOf(
        "doc", "dot", "wps", "wpss", "wpt",
        "docx", "dotx", "docm", "dotm", "rtf",
        "txt", "log", "lrc", "c", "cpp",
        "h", "asm", "s", "java", "asp",
        "bat", "bas", "prg", "cmd"
    )

    @JvmStatic
    val excelExtensions = arrayListOf(
        "xls", "xlt", "et", "ets", "ett",
        "xlsx", "xltx", "csv", "xlsb", "xlsm",
        "xltm", "xml", "htm", "mht", "mhtm", "mhtml"
    )

    @JvmStatic
    val pdfExtensions = arrayListOf("pdf")

    @JvmStatic
    val iworkExtensions = arrayListOf("key", "pages", "numbers")
    @JvmStatic
    val cadExtensions = arrayListOf("dwg", "dxf")

    @JvmStatic
    val markdownExtensions = arrayListOf("md")

    @JvmStatic
    val xmindExtensions = arrayListOf("xmind")

    @JvmStatic
    val psdExtensions = arrayListOf("psd")

    @JvmStatic
    val aiExtensions = arrayListOf("ai")

    @JvmStatic
    val visioExtensions = arrayListOf(
        "vsdx",
        "vsdm",
        "vstx",
        "vstm",
        "vssx",
        "vssm",
        "vsd",
        "vss",
        "vst",
        "vdw"
    )

    /**
     * Built once, on first read, by copying the eleven category lists in the order below, so it
     * holds 72 entries. Changes made to a category list before that first read show up here; later
     * changes do not.
     */
    val allExtensions: ArrayList<String> by lazy {
        arrayListOf<String>().apply {
            addAll(pptExtensions)
            addAll(docExtensions)
            addAll(excelExtensions)
            addAll(pdfExtensions)
            addAll(iworkExtensions)
            addAll(cadExtensions)
            addAll(markdownExtensions)
            addAll(xmindExtensions)
            addAll(psdExtensions)
            addAll(aiExtensions)
            addAll(visioExtensions)
        }
    }
}
