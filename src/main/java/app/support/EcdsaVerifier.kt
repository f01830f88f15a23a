/*
 * Checks a SHA1withECDSA signature over the data against an EC public key, given as hex text of
 * its X.509 encoding.
 */
package app.support

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object EcdsaVerifier {
    private val KEY_ALGORITHM = "EC"

    fun verify(data: ByteArray, sign: ByteArray, publicKey: String): Boolean {
        return try {
            val x509EncodedKeySpec =
                X509EncodedKeySpec(HexUtils.hexToBytes(publicKey))
            val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
            val pbk = keyFactory.generatePublic(x509EncodedKeySpec)
            var signature = Signature.getInstance("SHA1withECDSA")
            signature.initVerify(pbk)
            signature.update(data)
            signature.verify(sign)
        } catch (e: Exception) {
            // Any exception from decoding the key or verifying is rethrown as a RuntimeException,
            // so false means only that a completed check did not match.
            throw RuntimeException("verify sign with ecdsa error", e)
        }
    }
}
