package config

/**
 * Where the operations-space server is. The values come from settings (system properties) so that a
 * run points the code at a server on this machine: questionnaire.server (base URL) and
 * questionnaire.apiPath.
 */
object ServerConfig {
    fun getBaseUrl(): String {
        val url = System.getProperty("questionnaire.server", "http://localhost/")
        return if (url.endsWith("/")) url else "$url/"
    }

    fun getApiPath(): String = System.getProperty("questionnaire.apiPath", "api/cdp")
}
