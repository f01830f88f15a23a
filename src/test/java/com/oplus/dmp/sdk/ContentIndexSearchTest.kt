package com.oplus.dmp.sdk

import org.koin.core.context.stopKoin
import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.dmp.sdk.analyzer.local.dict.entity.LocalAnalyzerConfigure
import com.oplus.dmp.sdk.analyzer.tokenizer.Normalizer
import com.oplus.dmp.sdk.analyzer.tokenizer.Segmenter
import com.oplus.dmp.sdk.index.Document
import com.oplus.dmp.sdk.index.IndexProtocol
import com.oplus.dmp.sdk.index.IndexState
import com.oplus.dmp.sdk.index.config.DataType
import com.oplus.dmp.sdk.index.config.FieldConfig
import com.oplus.dmp.sdk.index.config.IndexConfig
import com.oplus.dmp.sdk.search.bean.DefaultRecallStrategy
import com.oplus.dmp.sdk.search.bean.RecallStrategy
import com.oplus.dmp.sdk.search.bean.SearchExpr
import com.oplus.dmp.sdk.search.bean.SearchTerm
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategy
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategyParam
import com.oplus.dmp.sdk.search.engine.SearchProxyV3
import com.oplus.dmp.sdk.search.engine.StandardSearchRequest
import com.oplus.dmp.server.DmpServiceProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Content search through the content-index service: index third-app files, then search them by name. */
@RunWith(RobolectricTestRunner::class)
class ContentIndexSearchTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private lateinit var service: DmpServiceProvider

    @Before
    fun setUp() {
        // Robolectric does not start the manifest's providers: install the service's stand-in under
        // the authority the manifest gives it.
        service = Robolectric.setupContentProvider(DmpServiceProvider::class.java, "com.oplus.dmp.server")
    }

    @After
    fun tearDown() {
        stopKoin()
        SearchManager.getInstance().destroy()
    }

    private fun searchedField(name: String) = FieldConfig.Builder().setName(name).setType(DataType.DATA_TYPE_STRING)
        .setStored().setSearched(listOf(Normalizer.TO_LOWER, Segmenter.CUT_FOR_INDEX)).build()

    @Test
    fun indexedThirdAppFilesAreFoundByName() {
        val manager = SearchManager.getInstance()
        assertTrue(manager.initSync(app, InitConfig(intArrayOf(2, 3), LocalAnalyzerConfigure.Builder().build())))
        assertTrue(manager.isServiceAvailable)
        val client = manager.getClient("third_app_file")
        val index = client.indexProxy
        assertEquals(IndexState.INDEX_STATE_OK, index.state)
        val config = IndexConfig.Builder().setVersion(1).addField(searchedField("name"))
            .addField(searchedField("source_name")).build()
        assertTrue(index.setConfig(config))
        assertEquals(config, index.config)
        fun doc(id: String, name: String) = Document().add("identification", id).add("checksum", 1L)
            .add("name", name).add("source_name", "Chat")
        assertTrue(index.addDocument(doc("1", "Quarterly Report.pdf")).isSuccess)
        assertTrue(index.addDocument(doc("2", "holiday.jpg")).isSuccess)

        val terms = manager.analyzer.analyze("report").originalQueryAnalyzeResult.analyzedTerms
        val expr = SearchExpr.Builder().apply { terms.forEach { orHave(SearchTerm(it.word, "name_pingyin")) } }.build()
        val strategies: List<RecallStrategy> = listOf(
            SubstringMatchRecallStrategy(SubstringMatchRecallStrategyParam("REPORT", "name")),
            DefaultRecallStrategy(expr)
        )
        val request = StandardSearchRequest().setColumnNames(listOf("name", "source_name"))
            .setRecallStrategies(strategies).setPageNum(1).setPageSize(10)
        val proxy = client.searchProxy as SearchProxyV3
        proxy.search(request)!!.use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals("Quarterly Report.pdf", cursor.getString(cursor.getColumnIndex("name")))
            assertEquals("1", cursor.getString(cursor.getColumnIndex("identification")))
        }

        assertTrue(index.deleteDocument("1").isSuccess)
        assertEquals(listOf("2"), proxy.queryDocuments().map { it.identification })
        proxy.search(request)!!.use { assertFalse(it.moveToFirst()) }
    }

    /** A caller that starts the search with a state listener hears when the search is ready. */
    @Test
    fun initWithAStateListenerReportsWhenTheSearchIsReady() {
        val manager = SearchManager.getInstance()
        val ready = java.util.concurrent.LinkedBlockingQueue<Boolean>()
        manager.init(app, InitConfig(intArrayOf(2, 3), LocalAnalyzerConfigure.Builder().build()), object : search.init.SearchStateListener {
            override fun onStateChanged(inited: Boolean) { ready.add(inited) }
            override fun onStatusUpdated(progress: Boolean) {}
        })
        assertEquals(true, ready.poll(10, java.util.concurrent.TimeUnit.SECONDS))
    }

    /** An index the service finds corrupted, under an unchanged config, is emptied when the search starts again. */
    @Test
    fun startingTheSearchAgainEmptiesAnIndexTheServiceFindsCorrupted() {
        val manager = SearchManager.getInstance()
        assertTrue(manager.initSync(app, InitConfig(intArrayOf(2, 3), LocalAnalyzerConfigure.Builder().build())))
        assertTrue(dortavan.DumpSearchApi.initIndex())
        val client = manager.getClient("third_app_file")
        assertTrue(client.indexProxy.addDocument(Document().add("identification", "1").add("checksum", 1L)
            .add("name", "old.pdf")).isSuccess)
        // The service now reports the index's data as corrupted.
        ShadowContentResolver.registerProviderInternal("com.oplus.dmp.server", object : android.content.ContentProvider() {
            override fun onCreate() = true
            override fun call(method: String, arg: String?, extras: Bundle?): Bundle = service.call(method, arg, extras).also {
                if (extras?.getString(IndexProtocol.ARG_METHOD) == IndexProtocol.METHOD_GET_INDEX_STATE) {
                    it.getBundle("data")?.putString(IndexProtocol.ARG_INDEX_STATE_DATA, IndexProtocol.INDEX_STATE_INDEX_CORRUPTED)
                }
            }
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        assertTrue(dortavan.DumpSearchApi.initIndex())
        ShadowContentResolver.registerProviderInternal("com.oplus.dmp.server", service)
        assertEquals(emptyList<String>(), (client.searchProxy as SearchProxyV3).queryDocuments().map { it.identification })
        assertTrue(dortavan.DumpSearchApi.hasIndexConfig())
    }
}
