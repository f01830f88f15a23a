package support2

import app.support2.EncryptUtil

object TrackCipher {
    /** Encrypt type 1 is EncryptUtil's; any other is stored as it is. Null when it cannot be read. */
    @JvmStatic
    fun decrypt(data: String, secretKey: String, encryptType: Int): String? =
        if (encryptType == 1) EncryptUtil.decrypt(data, secretKey) else data
}
