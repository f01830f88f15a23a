package device

object UserAgentUtils {
    /** The system's HTTP user agent. */
    @JvmStatic
    fun getUserAgent(): String = System.getProperty("http.agent") ?: ""
}
