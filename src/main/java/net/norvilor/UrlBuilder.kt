/*
 * Builds a URL by appending key/value parameters as a query string. Parameters collect as pairs.
 * build sorts them by key, URL-encodes the non-empty values in UTF-8 and attaches the query to the
 * base URL with "?" or "&".
 */
package net.norvilor

import android.util.Pair
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class UrlBuilder(private val mUrl: String) {
    private val params = ArrayList<Pair<String, String?>>()

    fun addParam(key: String?, value: String): UrlBuilder {
        // Null or empty keys are dropped silently, while duplicate keys are kept and each is
        // emitted.
        if (key != null && key.isNotEmpty()) {
            params.add(Pair(key, value))
        }
        return this
    }

    fun addParams(params: Map<String, String?>?): UrlBuilder {
        if (params != null && params.isNotEmpty()) {
            for (key in params.keys) {
                // Null values are accepted here and later written as a bare "key=".
                this.params.add(Pair(key, params[key]))
            }
        }
        return this
    }

    fun build(): String {
        return if (params.isEmpty()) {
            mUrl
        } else {
            // The list is sorted in place, so the output is the same whatever the insertion order.
            // For example, b=2 then a="x y" yields "a=x+y&b=2".
            params.sortWith(paramComparator)
            val query = StringBuilder()
            try {
                for (param in params) {
                    if (query.isNotEmpty()) {
                        query.append("&")
                    }
                    if (param.second.isNullOrEmpty()) {
                        query.append(param.first).append("=")
                    } else {
                        query.append(param.first).append("=").append(
                            URLEncoder.encode(
                                param.second,
                                "UTF-8"
                            )
                        )
                    }
                }
                joinQuery(mUrl, query.toString())
            } catch (e: UnsupportedEncodingException) {
                // The checked encoding exception is rethrown unchecked, so callers need no try
                // block.
                throw IllegalArgumentException(e.message)
            }
        }
    }

    companion object {
        private val paramComparator =
            Comparator<Pair<String, String?>> { o1: Pair<String, String?>, o2: Pair<String, String?> -> o1.first.compareTo(o2.first) }

        private fun joinQuery(url: String, queryString: String): String {
            // For example, "h/p?x=1" becomes "h/p?x=1&a=1", "h/p?x=1&" becomes "h/p?x=1&a=1", and
            // "h/p" becomes "h/p?a=1".
            return if (url.contains("?")) {
                if (url.endsWith("&")) {
                    url + queryString
                } else {
                    "$url&$queryString"
                }
            } else {
                "$url?$queryString"
            }
        }

        fun newBuilder(url: String): UrlBuilder {
            return UrlBuilder(url)
        }
    }
}
