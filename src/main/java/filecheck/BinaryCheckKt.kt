package filecheck

import okio.Buffer
import java.io.EOFException

/**
 * Reads up to 16 code points from the first 64 bytes of this buffer.
 * Returns false as soon as a control character that is not whitespace shows up,
 * or if the prefix cannot be decoded.
 */
fun Buffer.isBinary(): Boolean {
    // Any EOFException while reading the prefix makes the result false, the same as finding a
    // control character.
    try {
        val buffer = Buffer()
        copyTo(buffer, 0L, size.coerceAtMost(64L))
        var loopIndex = 0
        while (loopIndex < 16 && !buffer.exhausted()) {
            val codePointInt = buffer.readUtf8CodePoint()
            // Tab, newline and carriage return are control characters but also whitespace, so they
            // do not end the scan.
            if (Character.isISOControl(codePointInt) && !Character.isWhitespace(codePointInt)) {
                return false
            }
            loopIndex++
        }
        return true
    } catch (e: EOFException) {
        return false
    }
}
