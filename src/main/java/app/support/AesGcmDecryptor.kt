/*
 * Decrypts AES-GCM data laid out as a 12-byte IV followed by the ciphertext and its 128-bit tag,
 * using a raw AES key.
 */
package app.support

import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesGcmDecryptor {
    private const val TRANSFORMATION: String = "AES/GCM/NoPadding"

    fun decrypt(encryptedData: ByteArray, key: ByteArray): ByteArray {

        val IV_LENGTH_BYTE = 12

        // Fewer than 28 bytes (a 12-byte IV plus a 16-byte tag) cannot hold even an empty message,
        // so such input is rejected before any cipher setup.
        if (encryptedData.size < 16 + IV_LENGTH_BYTE) {
            throw IllegalArgumentException()
        }
        try {
            val secretKey: SecretKey = SecretKeySpec(key, "AES")
            val parameterSpec = gcmParameters(encryptedData, 0, IV_LENGTH_BYTE)

            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec)

            return cipher.doFinal(
                encryptedData,
                IV_LENGTH_BYTE,
                encryptedData.size - IV_LENGTH_BYTE
            )
        } catch (e: Exception) {
            // Any failure is rethrown as an unchecked RuntimeException wrapping the cause,
            // including a tag mismatch or an unusable key.
            throw RuntimeException(e)
        }
    }

    fun gcmParameters(iv: ByteArray?, offset: Int, len: Int): AlgorithmParameterSpec =
        GCMParameterSpec(128, iv, offset, len)
}
