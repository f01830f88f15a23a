package app.support2

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts stored event data with the app's secret key (a Base64 AES key): AES-GCM, the 12-byte IV
 * before the cipher text, all Base64. Encrypt type 1 in the event tables.
 */
object EncryptUtil {
    private const val IV_SIZE = 12

    /** Null when the data cannot be encrypted. */
    @JvmStatic
    fun encrypt(data: String, secretKey: String): String? = runCatching {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(secretKey), GCMParameterSpec(128, iv))
        Base64.encodeToString(iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }.getOrNull()

    @JvmStatic
    fun decrypt(data: String, secretKey: String): String? = runCatching {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key(secretKey), GCMParameterSpec(128, bytes, 0, IV_SIZE))
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }.getOrNull()

    private fun key(secretKey: String) = SecretKeySpec(Base64.decode(secretKey, Base64.NO_WRAP), "AES")
}
