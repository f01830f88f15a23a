package netcore

import app.net.plugin.EventHandler
import app.net.plugin.TagProvider
import com.heytap.common.Event
import dns.Interceptor

/**
 * A network client's event handler: it logs each event and hands it on to the handler set with
 * [setDispatcher]; that handler's DNS interceptors, when it is also an [Interceptor], join the chain.
 */
class DispatcherImpl(private val logger: Logger2) : EventHandler {
    @Volatile
    private var delegate: EventHandler? = null

    fun setDispatcher(dispatcher: EventHandler) {
        if (dispatcher !== this) delegate = dispatcher
    }

    fun getInterceptors(): List<Interceptor> = (delegate as? Interceptor)?.let { listOf(it) } ?: emptyList()

    override fun onEvent(event: Event, tagProvider: TagProvider?, vararg params: Any?) {
        logger.verbose("Dispatcher", "event $event")
        delegate?.onEvent(event, tagProvider, *params)
    }
}
