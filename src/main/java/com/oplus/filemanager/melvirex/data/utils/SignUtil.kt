/*
 * Builds the strings and keys used for request signing. Query parameters are sorted by key and
 * joined as key=value pairs with '&'. A 32-byte key is derived from a device id, a salt and a
 * package name. A SignInfo is joined with '&', run through hmac with that key, and returned as
 * uppercase hex. Key derivation and signing catch their own failures, log them, and return an
 * empty array or empty string.
 */
package com.oplus.filemanager.melvirex.data.utils

import com.velvatra.common.utils.Logger
import crypto.hmac
import crypto.pbkdf2
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

fun buildQueryString(
    paramMap: Map<String, String>,
    encodeValues: Boolean,
    lowerCaseKeys: Boolean,
    allowEmptyValues: Boolean = false
): String {
    // mutableMapOf keeps insertion order, so the sorted order survives. compareValues on strings
    // is case-sensitive, so "B" sorts before "a".
    val sortedMap = mutableMapOf<String, String>()
    paramMap.entries
        .sortedWith { o1, o2 -> compareValues(o1.key, o2.key) }
        .forEach { entry ->
            sortedMap[entry.key] = entry.value
        }
    val sBuilder = StringBuilder()
    sortedMap.forEach { (key, value) ->
        if (key.trim().isEmpty()) {
            return@forEach
        }
        var k = key
        var v = value
        // With the defaults, {b="2", a=" ", C="x"} gives "C=x&b=2", because the blank value for a
        // is dropped.
        if (!allowEmptyValues && v.trim().isEmpty()) {
            return@forEach
        }
        if (encodeValues) {
            // URLEncoder encodes a space as '+', so "a b" becomes "a+b".
            v = URLEncoder.encode(v, StandardCharsets.UTF_8.toString())
        }
        if (lowerCaseKeys) {
            // Keys are lowercased after sorting, so the order still follows the original case.
            k = k.lowercase(Locale.getDefault())
            sBuilder.append(k).append("=").append(v)
        } else {
            sBuilder.append(k).append("=").append(v)
        }
        sBuilder.append("&")
    }
    // Removes the trailing '&'. If no pair was appended, the result is "".
    return sBuilder.toString().let {
        if (it.isNotEmpty()) {
            it.substring(0, it.length - 1)
        } else it
    }
}

fun ByteArray.toHex(): String =
    joinToString(separator = "") { byte -> "%02x".format(byte) }

fun deriveKey(duid: String, salt: ByteArray, packageName: String): ByteArray {
    val kd = runCatching {
        pbkdf2(duid.toByteArray(Charsets.UTF_8), salt, packageName.toByteArray(Charsets.UTF_8), outputBytes = 32)
    }.onFailure {
        Logger.d("SignUtil", "generateKey -> error = ${it.message}")
    }.getOrElse { byteArrayOf() }
    return kd
}

fun hmacSignInfo(signInfo: SignInfo, generateKey: ByteArray): String {
    val sign = runCatching {
        val signStr = joinSignInfo(signInfo)
        hmac(signStr.toByteArray(Charsets.UTF_8), generateKey).toHex().uppercase()
    }.onFailure {
        Logger.d("SignUtil", "hmacSignInfoWithGenerateKey -> error = ${it.message}")
    }.getOrElse { "" }
    return sign
}

fun joinSignInfo(signInfo: SignInfo): String {
    // A blank package part is joined as null
    val mKPackage = signInfo.packageName.let {
        if (it.isNullOrBlank()) null else signInfo.packageName
    }
    // With a blank package, the parts a, 1, n, d and b give "a&1&n&d&null&b".
    return listOf(
        signInfo.appId,
        signInfo.timestamp,
        signInfo.nonce,
        signInfo.deviceId,
        mKPackage,
        signInfo.body
    ).joinToString("&")
}
