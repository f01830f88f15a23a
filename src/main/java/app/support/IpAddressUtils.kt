/*
 * Recognises IPv4 and IPv6 text using patterns from ComponentListener, and parses dotted decimal
 * IPv4 text into a four-byte array.
 */
package app.support

object IpAddressUtils {
    fun isIpv4(ipAddress: String?): Boolean {
        if (ipAddress == null) {
            return false
        }

        return ComponentListener.ipv4Pattern().matcher(ipAddress.replace(Regex("\\s"), "")).matches()
    }

    fun isIpAddress(ipAddress: String?): Boolean {
        return isIpv4(ipAddress) || isIpv6(ipAddress)
    }

    fun isIpv6(ipAddress: String?): Boolean {
        if (ipAddress == null) {
            return false
        }

        return ComponentListener.ipv6Pattern().matcher(ipAddress).matches()
    }

    /**
     * Accepts one to four dot-separated decimal parts. When there are fewer than four, the last
     * part fills all the bytes that remain.
     */
    fun ipv4ToBytes(src: String): ByteArray? {
        val byteAddr = ByteArray(4)
        val len = src.length
        if (len == 0 || len > 15) {
            return null
        }
        // A Long holds the running part. With at most 15 digits, it cannot overflow before the
        // range checks.
        var temp = 0L
        var i = 0
        var currentByteIndex = 0
        while (i < len) {
            val ch = src[i]
            if (ch == '.') {
                // Each part before a dot must be 0..255. A fourth dot is refused because only
                // three separators fit in four bytes.
                if (temp < 0 || temp > 255 || currentByteIndex == 3) {
                    return null
                }
                byteAddr[currentByteIndex++] = (temp and 0xFF).toByte()
                temp = 0
            } else {
                val decimalValue = Character.digit(ch, 10)
                if (decimalValue < 0) {
                    return null
                }
                temp = temp * 10 + decimalValue
            }
            i++
        }
        // The last part must fit the bytes left. After one dotted part (currentByteIndex 1) it may
        // reach 2^24 - 1, so "10.65536" gives bytes 10, 1, 0, 0.
        if (temp < 0 || temp >= 1L shl (4 - currentByteIndex) * 8) {
            return null
        }
        when (currentByteIndex) {
            0 -> {
                byteAddr[0] = ((temp shr 24) and 0xFF).toByte()
                byteAddr[1] = ((temp shr 16) and 0xFF).toByte()
                byteAddr[2] = ((temp shr 8) and 0xFF).toByte()
                byteAddr[3] = (temp and 0xFF).toByte()
            }

            1 -> {
                byteAddr[1] = ((temp shr 16) and 0xFF).toByte()
                byteAddr[2] = ((temp shr 8) and 0xFF).toByte()
                byteAddr[3] = (temp and 0xFF).toByte()
            }

            2 -> {
                byteAddr[2] = ((temp shr 8) and 0xFF).toByte()
                byteAddr[3] = (temp and 0xFF).toByte()
            }

            3 -> byteAddr[3] = (temp and 0xFF).toByte()
        }
        return byteAddr
    }
}
