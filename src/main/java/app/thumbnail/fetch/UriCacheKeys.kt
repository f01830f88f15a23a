package app.thumbnail.fetch

import android.net.Uri

/**
 * Builds a compact cache key from a URI: `"{hashCode}_{extension}"`.
 *
 * Uses [Uri.hashCode] for uniqueness and the last `"."`-separated segment of the URI string
 * for format identification; the segment part is `null` when the string holds no `"."`.
 * Example: `"https://example.com/a/b.txt"` → `"123456789_txt"`
 */
internal fun Uri.cacheKey(): String {
    // The whole URI string is split, so "a.b/c" yields "b/c" and a dotless URI yields
    // "{hash}_null". The key is only as distinct as hashCode.
    val ext = takeIf { it.toString().isNotEmpty() }
        ?.toString()
        ?.takeIf { "." in it }
        ?.split(".")
        ?.takeIf { it.isNotEmpty() }
        ?.last()
    return "${hashCode()}_$ext"
}
