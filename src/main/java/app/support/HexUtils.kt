/*
 * Converts bytes to UTF-8 text and parses hex strings into bytes.
 */
package app.support

import java.nio.charset.Charset

object HexUtils {
    fun bytesToUtf8(by: ByteArray): String {
        return String(by, Charset.forName("utf-8"))
    }

    // Hex字符串转byte
    fun hexToBytes(src: String): ByteArray? {
        val length = src.length
        if (length < 1) {
            return null
        }
        // Two characters make one byte, so an odd trailing character is ignored. For example,
        // "4a1" gives the single byte 0x4a = 74. A non-hex character throws NumberFormatException.
        val length2 = length / 2
        val d = ByteArray(length2)
        var pos = 0
        while (pos < length2) {
            val index = pos * 2
            d[pos] = ((src.substring(index, index + 1).toInt(16)) * 16
                    + (src.substring(index + 1, index + 2).toInt(16))).toByte()
            pos++
        }
        return d
    }

}
