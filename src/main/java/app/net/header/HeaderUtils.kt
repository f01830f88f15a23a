package app.net.header

/** Header lines as the network SDK passes them on: "name:value" pairs joined by ";". */
object HeaderUtils {
    @JvmStatic
    fun parseHeaders(headers: String?): Map<String, String> {
        if (headers.isNullOrEmpty()) return emptyMap()
        return headers.split(";").mapNotNull { pair ->
            val at = pair.indexOf(':')
            if (at <= 0) null else pair.substring(0, at).trim() to pair.substring(at + 1).trim()
        }.toMap()
    }
}
