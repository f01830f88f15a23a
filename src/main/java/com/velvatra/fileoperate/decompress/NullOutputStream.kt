/*
 * Accepts every byte written and discards it, so an entry can be extracted without storing its
 * output.
 */
package com.velvatra.fileoperate.decompress

import java.io.OutputStream

/**
 * 该类主要用于验证压缩包的密码是否正确
 */
class NullOutputStream : OutputStream() {
    override fun write(b: Int) {
    }
}
