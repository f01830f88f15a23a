package brand

import java.security.Security

/** Whether the process has a TLS security provider, which the tracking client's resolver needs. */
object DragStateDefaults {
    /** Throws when no provider offers TLS. */
    fun verify() {
        check(!Security.getProviders("SSLContext.TLS").isNullOrEmpty()) { "no TLS provider installed" }
    }
}
