package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackConfigDbMainIoTest : StoreCalls() {
    @Test
    fun moduleConfigIsStoredThenUpdatedAndModuleIdsAreListed() {
        val io = TrackConfigDbMainIo()
        await<Unit> { done -> io.insertOrUpdateModuleConfig(ModuleConfig(42L, "http://127.0.0.1/a", "", "", "c1")) { done(Unit) } }
        await<Unit> { done -> io.insertOrUpdateModuleConfig(ModuleConfig(42L, "http://127.0.0.1/b", "", "", "c2")) { done(Unit) } }
        val stored = await<ModuleConfig> { done -> io.queryModuleConfig(42L) { done(it!!) } }
        assertEquals("http://127.0.0.1/b c2", stored.url + " " + stored.channel)

        await<Unit> { done -> io.insertOrUpdateModuleIdData(ModuleIdData(42L)) { done(Unit) } }
        val ids = await<Set<Long>> { done -> io.queryModuleIds { done(it!!) } }
        assertTrue(ids.toString(), 42L in ids)
    }
}
