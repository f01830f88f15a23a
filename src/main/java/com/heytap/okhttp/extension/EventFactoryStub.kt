/*
 * Wraps an EventListener.Factory so each created listener is an EventListenerStub around the inner
 * factory's listener, given the client's dispatcher and ServiceInfo2 service; both are null when
 * no client is set.
 */
package com.heytap.okhttp.extension

import app.network.NetworkClient
import okhttp3.Call
import okhttp3.EventListener
import statistics.ServiceInfo2

class EventFactoryStub private constructor(
        val factory: EventListener.Factory,
        val heyCenter: NetworkClient?
) : EventListener.Factory {

    override fun create(call: Call): EventListener {
        val serviceInfo = heyCenter?.getService(ServiceInfo2::class.java)
        return EventListenerStub(factory.create(call), heyCenter?.dispatcher, serviceInfo)
    }

    companion object {
        @JvmStatic
        fun newInstance(factory: EventListener.Factory, center: NetworkClient?): EventListener.Factory =
                if (factory is EventFactoryStub) {
                    // Unwrapping keeps stubs from nesting on repeated wrapping.
                    EventFactoryStub(factory.factory, center)
                } else {
                    EventFactoryStub(factory, center)
                }

    }

}
