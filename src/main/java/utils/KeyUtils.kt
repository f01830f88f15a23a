package utils

import java.security.MessageDigest

/**
 * A preference key made from [value] (a file path): the MD5 of its UTF-8 bytes in hex, so paths
 * of any length and characters make keys of one form.
 */
fun toKey(value: String): String {
    val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { "%02x".format(it) }
}
