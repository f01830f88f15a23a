package codec

import android.util.Base64

/** Encodes the token of an exposure report: URL-safe Base64 of its UTF-8 bytes, no padding. */
object ReportEncoder {
    @JvmStatic
    fun encode(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
