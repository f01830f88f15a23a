package netsecurity

import okhttp3.Dns
import java.net.InetAddress

/** The tracking client's resolver: the system's lookup. */
class CustomDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
}
