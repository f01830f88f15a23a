/*
 * Decides whether a file path ends in one of a fixed list of dot-prefixed document, text or code
 * extensions, using an exact comparison of the text from the last dot onward.
 */
package com.velvatra.common.utils

object FileExtensionUtils2 {

    val TEXT_EXTENSIONS = arrayOf(
        //wps office
        ".dot", ".wps", ".wpt", ".dotx", ".docm", ".dotm", ".rtf", //WORD
        ".xlt", ".et", ".ett", ".xltx", ".csv", ".xlsm", ".xltm", ".xlsb", //EXCEL
        ".ppsm", ".pot", ".potx", ".pps", ".ppsx", ".dps", ".dpt", ".pptm", //PPT
        ".potm", //WPS
        //txt
        ".log", ".lrc",
        //code
        ".c", ".cpp", ".h", ".js", ".asm", ".s", ".java",".asp", ".bat",
        ".bas", ".prg", ".cmd", ".xml", ".htm", ".chm", ".mht",
        ".mhtml", ".mhtm", ".svg",".mm", ".py",
        ".c", ".cpp", ".h", ".js", ".asm", ".s", ".java",".asp",
        ".htm", ".chm", ".mht",
        ".mhtml", ".mhtm", ".html"
    )

    @JvmStatic
    fun hasTextExtension(path: String): Boolean {
        // lastIndexOf > 0 rejects names whose only dot is the first character. The extension keeps
        // its dot and is compared case-sensitively, so "a.LOG" and "a.log.bak" both give false.
        if (path.lastIndexOf(".") > 0) {
            val ext = path.subSequence(path.lastIndexOf("."), path.length)
            for (extTemp in TEXT_EXTENSIONS) {
                if (ext == extTemp) {
                    return true
                }
            }
        }
        return false
    }
}
