package com.oplus.dmp.sdk.common.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The search SDK's JSON reading. */
class GsonHelperTest {

    @Test
    fun jsonReadWithoutATypeComesBackAsAMap() {
        val value: Map<String, Any> = GsonHelper.from("{\"keyword\":\"report\",\"count\":2}")
        assertEquals("report", value["keyword"])
        assertEquals(2.0, value["count"])
    }
}
