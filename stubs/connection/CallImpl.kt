/*
 * Stand-in for the vendor OkHttp 3 fork's own call class (okhttp 4.12's RealCall has neither
 * member): a call that knows the address it connected to and its phase times. The client here is
 * the real okhttp, whose calls are not of this class, so ResponseExtFunc takes its fallbacks.
 */
package connection

import app.dns2.HostSettings
import okhttp3.Call

abstract class CallImpl : Call {
    abstract val socketAddress: String
    abstract val settings: HostSettings?
}
