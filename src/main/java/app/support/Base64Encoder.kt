/*
 * Base64-encodes a string's UTF-8 bytes. Null or empty input yields null, and an encoding error
 * returns the input unchanged.
 */
package app.support

import android.util.Base64

object Base64Encoder {
    fun encode(str: String?): String? {
        if (str.isNullOrEmpty()){
            return null
        } else {
            return try {
                Base64.encodeToString(str.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            } catch (e: Throwable){
                str
            }
        }
    }
}
