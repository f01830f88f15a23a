/*
 * Builds string-masking functions for privacy values and picks one per category.
 * selectMaskFunction maps a category key to one of the shared Function instances. Each instance
 * delegates to maskRange (through maskWhole, maskTail or maskMiddle), to hashString, or to
 * pass-through. maskRange swaps characters for '*' one for one, so a masked value keeps its
 * length, and it returns "*" when an index is out of range.
 */
package app.privacy2

import com.velvatra.common.utils.FileLogger
import java.security.MessageDigest
import java.util.function.Function

/**
 * 创建加密函数
 */
internal object PrivacyEncryptFuncFactory {

    val maskAllFunction: Function<String, String> = Function<String, String> { maskAll(it) }
    private fun maskAll(content: String): String = maskWhole(content)

    val maskLastSixFunction: Function<String, String> = Function<String, String> { maskLastSix(it) }
    private fun maskLastSix(content: String): String = maskTail(content, 6)

    val maskLastFourFunction: Function<String, String> = Function<String, String> { maskLastFour(it) }
    private fun maskLastFour(content: String): String = maskTail(content, 4)

    val hashFunction: Function<String, String> = Function<String, String> { hashString(it) }
    /**
     * SHA-256 runs over the content's bytes in the platform default charset, and each byte becomes
     * two lowercase hex digits, giving 64 characters. For example, byte 0x0A becomes "0a". Any
     * failure is logged and yields "*".
     */
    private fun hashString(content: String): String {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(content.toByteArray())
            val bytes = digest.digest()
            // byte 数组转换为 16 进制字符
            val hex = StringBuilder()
            bytes.forEach {
                val temp = Integer.toHexString(0xFF and it.toInt())
                if (temp.length == 1) {
                    // toHexString gives a single digit for values below 16, so the leading zero
                    // keeps every byte at two characters.
                    hex.append(0)
                }
                hex.append(temp)
            }
            return hex.toString()
        } catch (ex: Throwable) {
            FileLogger.e("PrivacyEncryptFuncFactory", "encryptHash " + ex.message)
        }
        return "*"//error
    }

    val maskMiddleFunction: Function<String, String> = Function<String, String> { maskMiddleDefault(it) }
    private fun maskMiddleDefault(content: String): String {
        // Keeps the first three characters and the last one, for example "12345678" becomes
        // "123****8". A four-character value has nothing between those parts and comes back
        // unchanged, while values shorter than three characters give "*" because substring(0, 3)
        // throws.
        return maskMiddle(content, 3, 1)//abcde->abc*e
    }

    val identityFunction: Function<String, String> = Function<String, String> { passThrough(it) }
    private fun passThrough(content: String): String = content

    /**
     * 隐藏字符串全部字符，***
     */
    fun maskWhole(content: String): String =
        maskRange(content, 0, content.length)

    /**
     * 隐藏字符串中间的字符，a*b
     */
    fun maskMiddle(
        content: String,
        startIndex: Int,
        endIndex: Int,
    ): String = maskRange(content, startIndex, content.length - endIndex)

    /**
     * 隐藏字符串末尾的最后几个字符，ab**
     * @param content 保护字符串
     * @param charCount 隐藏字符个数
     */
    fun maskTail(content: String, charCount: Int): String {
        val length = content.length
        // minOf caps the count at the length, so a short value is fully masked instead of failing.
        // For example, "abc" with 6 gives "***" and "abcdefgh" with 4 gives "abcd****".
        return maskRange(content, length - minOf(length, charCount), length)
    }

    fun maskRange(
        content: String,
        startIndex: Int,
        endIndex: Int,
    ): String = runCatching {
        return@runCatching StringBuilder().apply {
            append(content.substring(0, startIndex))
            for (i in startIndex..<endIndex) {
                append('*')
            }
            append(content.substring(endIndex, content.length))
        }.toString()
    }.getOrElse { error ->
        FileLogger.e(
            "PrivacyEncryptFuncFactory",
            "length:${content.length},startIndex:$startIndex,endIndex:$endIndex ${error.message}"
        )
        "*"//error
    }


    fun selectMaskFunction(category: String): Function<String, String> {
        // Non-sensitive keys short-circuit to identity. All 20 sensitive keys have a branch below,
        // so the else branch is reached only if a key is added to sensitiveCategories without a
        // matching branch here.
        if (!PrivacyCategory.isSensitiveCategory(category)) {
            return PrivacyEncryptFuncFactory.identityFunction// 保持内容不变
        }
        return when (category) {
            PrivacyCategory.CATEGORY_PHONE_NUMBER -> PrivacyEncryptFuncFactory.maskMiddleFunction

            PrivacyCategory.CATEGORY_EMAIL_ADDRESS -> PrivacyEncryptFuncFactory.maskAllFunction

            PrivacyCategory.CATEGORY_DEVICE_MODEL,
            PrivacyCategory.CATEGORY_IMSI_INFO,
            PrivacyCategory.CATEGORY_SIM_CARD_INFO,
            PrivacyCategory.CATEGORY_ANDROID_ID,
            PrivacyCategory.CATEGORY_DUID,
            PrivacyCategory.CATEGORY_IMEI,
            PrivacyCategory.CATEGORY_DEVICE_BRAND,
            PrivacyCategory.CATEGORY_OS_VERSION,
            PrivacyCategory.CATEGORY_APP_USAGE_RECORDS,
            PrivacyCategory.CATEGORY_CONFIG_INFO,
            PrivacyCategory.CATEGORY_TELECOM_OPERATOR,
            PrivacyCategory.CATEGORY_IDFA,
            PrivacyCategory.CATEGORY_NETWORK_ENVIRONMENT,
            PrivacyCategory.CATEGORY_APP_SIGN,
            PrivacyCategory.CATEGORY_SOFT_PKG,->PrivacyEncryptFuncFactory.maskLastSixFunction

            PrivacyCategory.CATEGORY_IP_ADDRESS, PrivacyCategory.CATEGORY_SN_CODE, ->PrivacyEncryptFuncFactory.maskLastFourFunction

            // Open id is hashed rather than masked, so its output is always 64 hex characters
            // whatever the input length, or "*" on failure.
            PrivacyCategory.CATEGORY_OPEN_ID ->PrivacyEncryptFuncFactory.hashFunction

            else -> PrivacyEncryptFuncFactory.identityFunction
        }
    }
}
