package crypto

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** HMAC-SHA256 of data under key. */
fun hmac(data: ByteArray, key: ByteArray): ByteArray {
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(key, "HmacSHA256"))
    return mac.doFinal(data)
}

/**
 * Derives outputBytes of key material from a secret, a salt and a context string (extract with
 * the salt, then expand with the context, both on HMAC-SHA256).
 */
fun pbkdf2(secret: ByteArray, salt: ByteArray, info: ByteArray, outputBytes: Int): ByteArray {
    val prk = hmac(secret, salt)
    val out = ByteArray(outputBytes)
    var block = ByteArray(0)
    var done = 0
    var counter = 1
    while (done < outputBytes) {
        block = hmac(block + info + counter.toByte(), prk)
        val n = minOf(block.size, outputBytes - done)
        System.arraycopy(block, 0, out, done, n)
        done += n
        counter++
    }
    return out
}
