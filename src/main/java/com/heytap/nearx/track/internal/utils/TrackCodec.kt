package com.heytap.nearx.track.internal.utils

import com.heytap.nearx.track.NearxTrackHelper
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Uploads start once the SDK has been initialised. */
fun isUploadEnabled(): Boolean = NearxTrackHelper.hasInit

fun ByteArray.gzip(): ByteArray = ByteArrayOutputStream().also { out ->
    GZIPOutputStream(out).use { it.write(this) }
}.toByteArray()

/** AES with the SDK config's secret key; null when there is no usable key. */
fun ByteArray.encrypt(key: String): ByteArray? = try {
    Cipher.getInstance("AES/ECB/PKCS5Padding").run {
        init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        doFinal(this@encrypt)
    }
} catch (e: Exception) {
    null
}

/** The request signature: the SHA-256 of the text, in lower-case hex. */
fun String.hash(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }
