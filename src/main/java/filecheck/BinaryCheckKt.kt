package filecheck

import py.h_2
import yz.c_2
import java.io.EOFException

/**
 * Reads up to 16 code points from the first 64 bytes of this buffer.
 * Returns false as soon as a control character that is not whitespace shows up,
 * or if the prefix cannot be decoded.
 */
fun c_2.isBinary(): Boolean {
    // Any EOFException while reading the prefix makes the result false, the same as finding a
    // control character.
    try {
        val buffer = c_2()
        E(buffer, 0L, h_2.g(size(), 64L))
        var loopIndex = 0
        while (loopIndex < 16 && !buffer.r0()) {
            val codePointInt = buffer.N0()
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
