package com.heytap.okhttp.extension.util

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HttpDetectorTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The product's "Detector" config as the cloud-config client keeps it under the files dir. */
    private fun configCtrl(productId: String, rows: String): TangramConfigCtrl {
        File(context.filesDir, "tangram_config/$productId").apply { mkdirs() }
            .resolve("Detector.json").writeText("""{"version":1,"data":$rows}""")
        return TangramConfigCtrl.Builder().productId(productId).build(context)
    }

    @Test
    fun detectorTakesItsSamplingFromTheCloudConfigAndIsKeptPerProduct() {
        val manager = HttpDetector.create(context, "files", configCtrl("files", """[{"1":50,"2":3600,"3":10}]"""))
        assertEquals(50, manager.config!!.maxRecordsNum)
        assertEquals(3600L, manager.config!!.updatePeriod)
        assertEquals(10, manager.config!!.sampleRatio)
        assertSame(manager, HttpDetector.create(context, "files", configCtrl("files", "[]")))
    }

    @Test
    fun moreThanOneDetectorRowGivesNoSettings() {
        assertNull(HttpDetector.create(context, "two", configCtrl("two", """[{"1":1},{"1":2}]""")).config)
    }
}
