/*
 * Holds a Gson-mapped ad block rule and decides whether an ad URL matches its exact URL list or
 * its host fragments.
 */
package com.velvatra.common.riskctrl

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.net.URI
import java.net.URISyntaxException

@Keep
data class BlockAdRule(
    val cp: List<String>? = null,
    @SerializedName("host")
    val hosts: List<String>? = null,
    @SerializedName("urls")
    val urls: List<String>? = null
) {

    /**
     * An exact match in urls wins first; otherwise the host only has to contain an entry, so
     * ads.example.com matches example.com.
     */
    @Throws(URISyntaxException::class)
    fun isBlock(adUrl: String): Boolean {
        if (urls?.contains(adUrl) == true) {
            return true
        }

        // A URL with no host gives null here and matches no host entry.
        val host = URI(adUrl).host
        hosts?.forEach {
            if (host?.contains(it) == true) {
                return true
            }
        }

        return false
    }

}
