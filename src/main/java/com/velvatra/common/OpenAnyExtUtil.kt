/*
 * Groups file extensions by the kind of document they belong to and merges every group into one
 * combined list. Each group is a mutable list that its getter hands out as the same instance, not
 * a copy. The combined list is built once, on first access, from those getters.
 */
package com.velvatra.common

object OpenAnyExtUtil {

    @JvmField
    val PDF_EXTENSIONS = arrayListOf("pdf")

    // Presentation
    @JvmField
    val PPT_EXTENSIONS = arrayListOf(
        "ppt",
        "pot",
        "pps",
        "dps",
        "dpss",
        "dpt",
        "pptx",
        "potx",
        "ppsx",
        "pptm",
        "potm",
        "ppsm"
    )
    // CAD(dwg graph&dxf graph)
    @JvmField
    val CAD_EXTENSIONS = arrayListOf("dwg", "dxf")

    // Word Processing Files
    @JvmField
    val WORD_EXTENSIONS = arrayListOf(
        "doc",
        "dot",
        "wps",
        "wpss",
        "wpt",
        "docx",
        "dotx",
        "docm",
        "dotm",
        "rtf",
        "txt",
        "log",
        "lrc",
        "c",
        "cpp",
        "h",
        "asm",
        "s",
        "java",
        "asp",
        "bat",
        "bas",
        "prg",
        "cmd"
    )
    // Spreadsheets
    @JvmField
    val EXCEL_EXTENSIONS = arrayListOf(
        "xls",
        "xlt",
        "et",
        "ets",
        "ett",
        "xlsx",
        "xltx",
        "csv",
        "xlsb",
        "xlsm",
        "xltm",
        "xml",
        "htm",
        "mht",
        "mhtm",
        "mhtml"
    )
    // Apple iWork (Keynote, Numbers, Pages)
    @JvmField
    val IWORK_EXTENSIONS = arrayListOf("key", "pages", "numbers")

    @JvmField
    val MARKDOWN_EXTENSIONS = arrayListOf("md")
    @JvmField
    val XMIND_EXTENSIONS = arrayListOf("xmind")
    @JvmField
    val PSD_EXTENSIONS = arrayListOf("psd")
    @JvmField
    val AI_EXTENSIONS = arrayListOf("ai")

    @JvmField
    val VISIO_EXTENSIONS = arrayListOf("vsdx", "vsdm", "vstx", "vstm", "vssx", "vssm", "vsd", "vss", "vst", "vdw")

    /**
     * Each getter returns the same list as its field, so adding to the result also changes the
     * field and anything that reads it later.
     */
    fun getPptExtensions(): ArrayList<String> {
        return PPT_EXTENSIONS
    }

    fun getCadExtensions(): ArrayList<String> {
        return CAD_EXTENSIONS
    }

    fun getIworkExtensions(): ArrayList<String> {
        return IWORK_EXTENSIONS
    }

    fun getMarkdownExtensions(): ArrayList<String> {
        return MARKDOWN_EXTENSIONS
    }

    fun getPsdExtensions(): ArrayList<String> {
        return PSD_EXTENSIONS
    }

    fun getVisioExtensions(): ArrayList<String> {
        return VISIO_EXTENSIONS
    }

    fun getWordExtensions(): ArrayList<String> {
        return WORD_EXTENSIONS
    }

    fun getExcelExtensions(): ArrayList<String> {
        return EXCEL_EXTENSIONS
    }

    fun getPdfExtensions(): ArrayList<String> {
        return PDF_EXTENSIONS
    }

    fun getXmindExtensions(): ArrayList<String> {
        return XMIND_EXTENSIONS
    }

    fun getAiExtensions(): ArrayList<String> {
        return AI_EXTENSIONS
    }

    /**
     * Concatenates the eleven groups in the order written, giving 72 entries. Lazy evaluation
     * builds the list on first read only. Any change made to a group after that is not reflected
     * here.
     */
    val openAnyExt by lazy {
        val result = arrayListOf<String>()
        result.addAll(getPptExtensions())
        result.addAll(getWordExtensions())
        result.addAll(getExcelExtensions())
        result.addAll(getPdfExtensions())
        result.addAll(getIworkExtensions())
        result.addAll(getCadExtensions())
        result.addAll(getMarkdownExtensions())
        result.addAll(getXmindExtensions())
        result.addAll(getPsdExtensions())
        result.addAll(getAiExtensions())
        result.addAll(getVisioExtensions())
        result
    }
}
