/*
 * Rewrites a string toward JSON by turning '=' and ';' into separators, unquoting arrays and
 * unescaping quotes.
 */
package analytics

internal fun String.convertToJson(): String? = this
    .replace("=", ":")
    .replace(";", ",")
    .replace("\"[", "[")
    .replace("]\"", "]")
    .replace("\\\"", "\"")
