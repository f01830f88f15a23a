package com.heytap.nearx.track.internal.utils

import android.net.Uri

/** Carries a result as the last path segment of a provider's reply URI. */
object PathCodec {
    fun encode(value: String): String = Uri.encode(value)

    fun decode(segment: String): String = Uri.decode(segment)
}
