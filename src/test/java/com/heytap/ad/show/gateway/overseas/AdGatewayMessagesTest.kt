package com.heytap.ad.show.gateway.overseas

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Ad-gateway protobuf messages: a gateway answer survives the wire, defaults are left out of it. */
class AdGatewayMessagesTest {

    @Test
    fun responseWithPositionsRoundTripsAndOmitsDefaults() {
        val pos = AdPosData.Builder().templateId("t-1").posType(3).build()
        val data = Data.Builder().id("req-7").expireSeconds(600).posMap(mapOf("home" to pos)).build()
        val response = Response.Builder().ret(0).msg("ok").data(data).build()

        val decoded = Response.ADAPTER.decode(Response.ADAPTER.encode(response))

        assertEquals(response, decoded)
        assertEquals("t-1", decoded.data.posMap["home"]!!.templateId)
        assertEquals(600, decoded.data.expireSeconds)
        // proto3: an all-default message encodes to nothing and decodes with no data.
        assertEquals(0, Response.ADAPTER.encode(Response.Builder().build()).size)
        assertNull(Response.ADAPTER.decode(ByteArray(0)).data)
    }
}
