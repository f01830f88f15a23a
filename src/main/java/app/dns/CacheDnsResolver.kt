/*
 * Implements CacheDnsHandler, taking its logger lazily from the given NetworkClient on first
 * access.
 */
package app.dns

import netcore.Logger2
import app.network.NetworkClient

class CacheDnsResolver(
    private val heyCenter: NetworkClient
) : CacheDnsHandler {

    private val logger: Logger2 by lazy {
        heyCenter.logger
    }
    companion object {
    }
}
