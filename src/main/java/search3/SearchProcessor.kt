/*
 * Searches the files of other apps through the search SDK and reads or sets the matching switch
 * through a content provider. A search runs preProcessQuery and getAnalyzedTerms2, then
 * getRecallStrategies builds three named strategies, buildSorters looks them up by those same
 * keys, and buildSearchRequest bundles both for the SearchProxyV3, whose cursor rows
 * toSearchResultBean turns into results. The analyzer and the proxy are both fetched lazily from
 * SearchManagerUtil and cached in volatile fields; resetProxy clears only the proxy cache and
 * destroys the manager. Both switch calls send a method name in a Bundle through the provider's
 * query.
 */
package search3

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.velvatra.common.MyApplication
import com.velvatra.common.bean.SearchDataBean
import com.velvatra.common.bean.SearchResultBean
import com.oplus.dmp.sdk.InitConfig
import com.oplus.dmp.sdk.analyzer.IAnalyzer
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedTerm
import com.oplus.dmp.sdk.analyzer.local.dict.entity.LocalAnalyzerConfigure
import com.oplus.dmp.sdk.querypreprocess.PreProcessType
import com.oplus.dmp.sdk.querypreprocess.QueryPreProcessContext
import com.oplus.dmp.sdk.querypreprocess.QueryPreProcessorHelper
import com.oplus.dmp.sdk.search.RawDocument
import com.oplus.dmp.sdk.search.bean.CommonBriefSorter
import com.oplus.dmp.sdk.search.bean.DefaultRecallStrategy
import com.oplus.dmp.sdk.search.bean.HitFieldStatistics
import com.oplus.dmp.sdk.search.bean.HitTermNumberFilter
import com.oplus.dmp.sdk.search.bean.RecallStrategy
import com.oplus.dmp.sdk.search.bean.RecallStrategyScoreSorter
import com.oplus.dmp.sdk.search.bean.RecallTypeGroupSorter
import com.oplus.dmp.sdk.search.bean.RecallTypeSorter
import com.oplus.dmp.sdk.search.bean.RelativityGroupSorter
import com.oplus.dmp.sdk.search.bean.RelativitySorter
import com.oplus.dmp.sdk.search.bean.SearchExpr
import com.oplus.dmp.sdk.search.bean.SearchTerm
import com.oplus.dmp.sdk.search.bean.SortOrder
import com.oplus.dmp.sdk.search.bean.Sorter
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategy
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategyParam
import com.oplus.dmp.sdk.search.bean.v2.CommonHighlighter
import com.oplus.dmp.sdk.search.engine.CustomCursor
import com.oplus.dmp.sdk.search.engine.SearchProxyV3
import com.oplus.dmp.sdk.search.engine.StandardSearchRequest

import switchstate.SwitchBean

import org.json.JSONException

object SearchProcessor {
    private const val TAG = "SearchProcessor"

    /**
     * Score range handed to the RelativitySorter over name and name_pingyin in buildSorters.
     */
    private const val RELATIVITY_LOWER_BOUND = 0.5F
    private const val RELATIVITY_HIGHER_BOUND = 1.0F

    /**
     * Filled by getSearchProxyV3; null means not looked up yet or no V3 proxy found, and
     * resetProxy sets it back to null so the next lookup asks SearchManagerUtil again.
     */
    @Volatile
    private var searchProxyV3: SearchProxyV3? = null

    /**
     * Cached by getAnalyzer once non-null; a null lookup is retried on the next call, and
     * resetProxy leaves this cache in place.
     */
    @Volatile
    private var analyzer: IAnalyzer? = null

    /**是否支持新的SDK API V3版本*/
    fun isSupportV3(): Boolean {
        // Support is judged only by whether the third_app_file client yields a SearchProxyV3, and
        // the check also fills the proxy cache.
        val searchProxy = getSearchProxyV3()
        val supportV3 = searchProxy != null

        Log.i(TAG, "checkSupportV3 result $supportV3")
        return supportV3
    }

    /**匹配文件名，精确匹配（包含）*/
    private fun createNameRecallStrategy(queryPreProcessContext: QueryPreProcessContext): RecallStrategy {
        // Uses the whole original query, not the rewritten forms, as a substring to find in the
        // name field alone.
        val param = SubstringMatchRecallStrategyParam(
            queryPreProcessContext.originalQuery,
            SearchTerm.MatchPattern.SUBSTRING,
            SubstringMatchRecallStrategyParam.FieldRelation.AND,
            false,
            "name"
        )
        return SubstringMatchRecallStrategy(param)
    }

    /**匹配文件来源*/
    private fun createSourceNameRecallStrategy(queryPreProcessContext: QueryPreProcessContext): RecallStrategy {
        // Same substring match as createNameRecallStrategy but on source_name, so a query can hit
        // files by the app they came from.
        val param = SubstringMatchRecallStrategyParam(
            queryPreProcessContext.originalQuery,
            SearchTerm.MatchPattern.SUBSTRING,
            SubstringMatchRecallStrategyParam.FieldRelation.AND,
            false,
            "source_name"
        )
        return SubstringMatchRecallStrategy(param)
    }

    /**分词，匹配文件名*/
    private fun createSplitNameRecallStrategy(
        queryPreProcessContext: QueryPreProcessContext,
        terms: List<AnalyzedTerm>
    ): RecallStrategy {
        val searchExpr = SearchExpr.Builder()
        // Shared across both loops, so a word is added once whether it came from a rewrite or from
        // the analyzer, and rewrites go first and win. Example: rewrites [abc] and terms [abc, d]
        // give name:abc flagged as a rewrite, then name:d or name_pingyin:d.
        val uniqueWords = HashSet<String>()

        // Each distinct rewritten form of the query is OR'd in as a term on name only, with no
        // weight set.
        for (processedQuery in queryPreProcessContext.results) {
            val rewrittenQuery = processedQuery.rewrittenQuery
            if (uniqueWords.contains(rewrittenQuery)) {
                continue
            }

            uniqueWords.add(rewrittenQuery)
            val searchTerm = SearchTerm(rewrittenQuery, "name")
            searchTerm.isRewriteQuery = true
            searchExpr.orHave(searchTerm)
        }

        for (analyzedTerm in terms) {
            val word = analyzedTerm.word
            if (uniqueWords.contains(word)) {
                continue
            }

            uniqueWords.add(word)
            val term = SearchTerm(word, "name")
            term.wordWeight = analyzedTerm.weight
            // The builder returned here lets the pinyin term below join the same word as an
            // alternative, both with the analyzer's weight for that word.
            val termBuilder = searchExpr.orHave(term)

            val pingyinTerm = SearchTerm(word, "name_pingyin")
            pingyinTerm.wordWeight = analyzedTerm.weight
            termBuilder.orHave(pingyinTerm)
        }

        return DefaultRecallStrategy(searchExpr.build())
    }

    /**配置初始化参数*/
    fun init(context: Context): Boolean {
        // The search types and analyzer setup are passed to SearchManagerUtil as they stand, and
        // its result is returned unchanged.
        val searchType = intArrayOf(2, 3)
        val localConfig = LocalAnalyzerConfigure.Builder()
            .setCutAll(false)
            .setAsTermDictUseNerDict(true)
            .build()
        val config = InitConfig(searchType, localConfig)
        val initResult = SearchManagerUtil.initSearchManager(context, config)
        Log.i(TAG, "init initConfig $config initResult $initResult")
        // Service status is refreshed after the init attempt whether it succeeded or not.
        SearchHelper.refreshServiceStatus()

        return initResult
    }

    /**service是否可用*/
    fun isSearchServiceAvailable(): Boolean {
        val manager = SearchManagerUtil.getSearchManager()
        // A manager that does not exist yet counts as unavailable.
        val isServiceAvailable = manager?.isServiceAvailable ?: false
        Log.i(TAG, "isServiceAvailable $isServiceAvailable")

        return isServiceAvailable
    }

    /**请求预处理*/
    fun preProcessQuery(inputQuery: String): QueryPreProcessContext? {
        // Normalization runs before error correction; the normalize flags value is handed to the
        // helper as given.
        val queryPreProcessor = QueryPreProcessorHelper(
            PreProcessType.NORMALIZE,
            PreProcessType.ERROR_CORRECT
        )
        queryPreProcessor.setNormalizeTypes(254)
        val queryPreProcessContext = queryPreProcessor.doPreProcess(inputQuery)
        Log.i(TAG, "queryPreProcessContext $queryPreProcessContext")

        return queryPreProcessContext
    }

    /**对输入进行分词*/
    fun getAnalyzedTerms2(inputQuery: String): List<AnalyzedTerm> {
        // Any failure, or a missing analyzer, leaves this empty list, which makes
        // searchThirdAppFile return no results.
        var analyzedTerms: List<AnalyzedTerm> = emptyList()
        try {
            val analyzeResult = getAnalyzer()?.analyze(inputQuery)
            if (analyzeResult != null) {
                analyzedTerms = analyzeResult.originalQueryAnalyzeResult.analyzedTerms
            }
        } catch (e: Throwable) {
            Log.i(TAG, "getRecallStrategyForQuery fail: ${e.message}")
        }

        return analyzedTerms
    }

    /**获取分词器*/
    private fun getAnalyzer(): IAnalyzer? {
        // Once an analyzer is found it is reused; while the manager has none, each call asks
        // again.
        if (analyzer != null) {
            return analyzer
        }
        val searchManager = SearchManagerUtil.getSearchManager()
        analyzer = searchManager?.analyzer

        return analyzer
    }

    /**获取召回策略*/
    fun getRecallStrategies(
        queryPreProcessContext: QueryPreProcessContext,
        terms: List<AnalyzedTerm>
    ): Map<String, RecallStrategy> {
        // The keys written below are the ones buildSorters reads, so renaming one makes
        // buildSorters throw; the LinkedHashMap keeps the values in the order exact name, exact
        // source, split name.
        Log.i(TAG, "getRecallStrategyForQuery $queryPreProcessContext")
        val nameAccurateRecallStrategy = createNameRecallStrategy(queryPreProcessContext)
        val sourceNameAccurateRecallStrategy = createSourceNameRecallStrategy(queryPreProcessContext)
        val splitNameRecallStrategy = createSplitNameRecallStrategy(queryPreProcessContext, terms)
        val recallStrategies = LinkedHashMap<String, RecallStrategy>()
        recallStrategies["accurateNameRecall"] = nameAccurateRecallStrategy
        recallStrategies["accurateSourceNameRecall"] = sourceNameAccurateRecallStrategy
        recallStrategies["splitNameRecall"] = splitNameRecallStrategy
        Log.i(
            TAG,
            "getRecallStrategyForQuery nameAccurateRecallStrategy $nameAccurateRecallStrategy, " +
                    "sourceNameAccurateeRecallStrategy $sourceNameAccurateRecallStrategy, " +
                    "splitNameRecallStrategy $splitNameRecallStrategy"
        )

        return recallStrategies
    }

    /**获取结果集排序策略*/
    private fun buildSorters(
        strategies: List<RecallStrategy?>,
        mapOfStrategies: Map<String, RecallStrategy>
    ): List<Sorter> {
        Log.i(TAG, "getSortersForQuery $mapOfStrategies")
        // All three strategies must be present and splitNameRecall must be a
        // DefaultRecallStrategy, otherwise IllegalStateException is thrown, which
        // searchThirdAppFile catches and logs before returning no results.
        val nameAccurateRecallStrategy = mapOfStrategies["accurateNameRecall"]
            ?: throw IllegalStateException("Required value was null.")
        val sourceNameAccurateRecallStrategy = mapOfStrategies["accurateSourceNameRecall"]
            ?: throw IllegalStateException("Required value was null.")
        val splitNameRecallStrategy =
            (mapOfStrategies["splitNameRecall"] as? DefaultRecallStrategy)
                ?: throw IllegalStateException("Required value was null.")

        val exactMatchStrategies = listOf<RecallStrategy?>(
            nameAccurateRecallStrategy,
            sourceNameAccurateRecallStrategy
        )
        val nameAccurateMatchStrategies = listOf<RecallStrategy?>(nameAccurateRecallStrategy)
        val commonBriefSorter =
            CommonBriefSorter("detect_time", SortOrder.DESC)
        // Strategy groups are passed in this order: exact name or source match, exact name match
        // only, then split name match.
        val recallTypeSorter = RecallTypeSorter(
            strategies, listOf<List<RecallStrategy?>>(
                exactMatchStrategies,
                nameAccurateMatchStrategies,
                listOf<RecallStrategy?>(splitNameRecallStrategy)
            )
        )
        // Maps the two exact-match groups to the same detect_time descending sorter; the
        // split-name group gets no entry here.
        val recallTypeGroupSorter = RecallTypeGroupSorter(
            recallTypeSorter,
            strategies,
            mapOf(
                exactMatchStrategies to commonBriefSorter,
                nameAccurateMatchStrategies to commonBriefSorter
            )
        )
        val relativityScoreSorter = RelativitySorter(
            listOf(
                "name",
                "name_pingyin"
            ), RELATIVITY_LOWER_BOUND, RELATIVITY_HIGHER_BOUND
        )
        val recallStrategyScoreSorter =
            RecallStrategyScoreSorter(splitNameRecallStrategy, strategies)
        // Pairs the relativity sorter with a score sorter for the split-name strategy, registered
        // under key 1.
        val relativityGroupSorter = RelativityGroupSorter(
            relativityScoreSorter,
            mapOf(1 to recallStrategyScoreSorter)
        )
        // Sorters are applied in the list order: recall type groups, relativity, then detect_time
        // descending last.
        val sorters: MutableList<Sorter> = ArrayList<Sorter>()
        sorters.add(recallTypeGroupSorter)
        sorters.add(relativityGroupSorter)
        sorters.add(commonBriefSorter)

        return sorters
    }

    /**调用查询*/
    fun searchThirdAppFile(inputQuery: String, page: Int): List<SearchResultBean> {
        Log.i(TAG, "startSearchThirdAppFile start inputQuery $inputQuery, page $page")

        // Both preparation steps run before either result is checked; empty terms is tested first,
        // so with no terms a null context is never logged.
        val queryPreProcessContext = preProcessQuery(inputQuery)
        val wordTerms = getAnalyzedTerms2(inputQuery)
        val realResult: MutableList<SearchResultBean> = ArrayList()
        if (wordTerms.isEmpty()) {
            Log.i(TAG, "startSearchThirdAppFile buildAnalyzedTermsState fail, return")
            return realResult
        }

        if (queryPreProcessContext == null) {
            Log.i(TAG, "startSearchThirdAppFile queryPreProcessContext null, return")
            return realResult
        }

        // Anything thrown while building or searching is logged, and rows already added to
        // realResult are still returned.
        try {
            val recallStrategiesMap = getRecallStrategies(queryPreProcessContext, wordTerms)
            val recallStrategies =
                ArrayList<RecallStrategy?>(recallStrategiesMap.values)
            val sorters = buildSorters(recallStrategies, recallStrategiesMap)
            val searchRequest = buildSearchRequest(page, inputQuery, recallStrategies, sorters)
            val searchProxy = getSearchProxyV3()
            Log.i(TAG, "startSearchThirdAppFile ing searchProxy $searchProxy")
            // With no V3 proxy the search is skipped and an empty list comes back without an error
            // log.
            if (searchProxy != null) {
                // A null cursor throws here and ends in the outer catch.
                val customCursor = searchProxy.search(searchRequest)
                    ?: throw IllegalStateException("Required value was null.")
                // The finally closes the cursor even when reading or converting a row throws.
                try {
                    Log.i(TAG, "startSearchThirdAppFile ing cursor ${customCursor.count}")
                    while (customCursor.moveToNext()) {
                        val dataBean = toSearchResultBean(customCursor)
                        Log.i(TAG, "search ING, bean $dataBean")
                        realResult.add(dataBean)
                    }
                } finally {
                    customCursor.close()
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "startSearchThirdAppFile error,", e)
        }

        Log.i(TAG, "search input $inputQuery, output ${realResult.size}")

        return realResult
    }

    /**查询原始文档*/
    fun queryRawDocuments(): List<SearchResultBean> {
        // Returns one result per document the proxy gives back; no proxy, a null list or an early
        // failure yields an empty or partial list.
        val dataBeans: MutableList<SearchResultBean> = ArrayList()
        val searchProxy = getSearchProxyV3()
        Log.i(TAG, "queryRaw ing searchProxy $searchProxy")
        if (searchProxy == null) {
            Log.e(TAG, "queryRaw searchProxy null, return")
            return dataBeans
        }

        try {
            val rawDocuments = searchProxy.queryDocuments()
            if (rawDocuments == null) {
                return dataBeans
            }

            Log.i(TAG, "queryRaw ing raw data size ${rawDocuments.size}")
            for (rawDocument in rawDocuments) {
                dataBeans.add(documentToResultBean(rawDocument))
            }
        } catch (e: Throwable) {
            Log.e(TAG, "queryRaw error", e)
            return dataBeans
        }

        return dataBeans
    }

    /**重置搜索代理*/
    fun resetProxy() {
        Log.i(TAG, "resetProxy")
        // Clearing the cache before destroying the manager makes the next getSearchProxyV3 look
        // the client up again.
        searchProxyV3 = null
        val searchManager = SearchManagerUtil.getSearchManager()
        searchManager?.destroy()
    }

    @Throws(JSONException::class)
    private fun buildSearchRequest(
        page: Int,
        inputQuery: String,
        recallStrategies: List<RecallStrategy?>,
        sorters: List<Sorter>
    ): StandardSearchRequest {
        val hitFieldStatistics = HitFieldStatistics()
        // Highlighting is configured for the name field only; the remaining arguments are passed
        // as given.
        val highlighter = CommonHighlighter(
            "name",
            0,
            0,
            false,
            true,
            0
        )
        val hitTermNumberFilter = HitTermNumberFilter(0.5)

        // The requested columns are the ones toSearchResultBean reads; page is zero-based here but
        // one-based in the request, so page 0 asks for pageNum 1 with a page size of 200000.
        return StandardSearchRequest()
            .setColumnNames(
                listOf(
                    "name",
                    "package",
                    "source_name",
                    "file_time",
                    "detect_time",
                    "source_type",
                    "size"
                )
            )
            .setStatisticians(listOf(hitFieldStatistics))
            .setPageNum(page + 1)
            .setPageSize(200000)
            .setOriginQuery(inputQuery)
            .setRecallStrategies(recallStrategies)
            .setSorters(sorters)
            .setFilters(listOf(hitTermNumberFilter))
            .setHighlighters(listOf<CommonHighlighter?>(highlighter))
    }

    /**将游标当前行转换为搜索结果*/
    private fun toSearchResultBean(customCursor: CustomCursor): SearchResultBean {
        // Reads only the current cursor row. An absent column or a null value leaves the bean field
        // at its default, with highlight and identification "" and checksum 0.
        val dataBean = SearchDataBean()
        val columnName = "name"
        // getColumnIndex gives -1 for a column the cursor lacks, hence each index >= 0 check
        // before reading.
        var index = customCursor.getColumnIndex(columnName)
        if (index >= 0) {
            val name = customCursor.getString(index) ?: ""
            dataBean.fileName = name
        }
        index = customCursor.getColumnIndex("source_name")
        if (index >= 0) {
            val sourceName = customCursor.getString(index) ?: ""
            dataBean.sourceName = sourceName
        }
        index = customCursor.getColumnIndex("package")
        if (index >= 0) {
            val sourcePackage = customCursor.getString(index) ?: ""
            dataBean.sourcePackage = sourcePackage
        }
        index = customCursor.getColumnIndex("file_time")
        if (index >= 0) {
            val fileTime = customCursor.getLong(index)
            dataBean.fileTime = fileTime
        }
        index = customCursor.getColumnIndex("detect_time")
        if (index >= 0) {
            // detect_time lands in detectTime, while file_time above lands in fileTime.
            val fileTime = customCursor.getLong(index)
            dataBean.detectTime = fileTime
        }
        index = customCursor.getColumnIndex("size")
        if (index >= 0) {
            val size = customCursor.getLong(index)
            dataBean.fileSize = size
        }
        index = customCursor.getColumnIndex("source_type")
        if (index >= 0) {
            val type = customCursor.getInt(index)
            dataBean.sourceType = type
        }

        var highlight = ""
        index = customCursor.getColumnIndex("highlight")
        if (index >= 0) {
            highlight = customCursor.getString(index) ?: ""
        }

        var identification = ""
        index = customCursor.getColumnIndex("identification")
        if (index >= 0) {
            identification = customCursor.getString(index) ?: ""
        }
        // Highlight, identification and checksum are not among the requested columns, so they are
        // read only when the cursor supplies them.
        var checksum: Long = 0
        index = customCursor.getColumnIndex("checksum")
        if (index >= 0) {
            checksum = customCursor.getLong(index)
        }

        return SearchResultBean(dataBean, highlight, identification, checksum)
    }

    /**将原始文档转换为搜索结果*/
    private fun documentToResultBean(document: RawDocument): SearchResultBean {
        // Only identification and checksum come from the document; the data bean stays at its
        // defaults and highlight is blank.
        val dataBean = SearchDataBean()

        val highlight = ""
        val identification = document.identification as String
        val checksum = document.checksum

        return SearchResultBean(dataBean, highlight, identification, checksum)
    }

    /**设置三方应用文件搜索开关状态到DMP*/
    fun setSwitchStateToDmp(newState: Boolean): SwitchBean {
        // The provider receives the method name and new value in the extras Bundle passed to the
        // Bundle-taking query overload.
        val bundle = Bundle()
        val method = "setSearchOtherAppFile"
        bundle.putString("method", method)
        bundle.putBoolean("value", newState)

        val smartCenterUri = Uri.parse("content://com.oplus.dmp.index")
        val context = MyApplication.getContext()
        val switchBean = SwitchBean()
        try {
            // A null cursor is treated as a provider without the switch call; otherwise success
            // and errMsg come from the cursor extras, and use closes the cursor.
            val cursor = context.contentResolver.query(smartCenterUri, null, bundle, null)
            if (cursor == null) {
                switchBean.switchValue = false
                switchBean.errorMsg = "lower dmp not support switch state"
            } else {
                cursor.use {
                    val method =
                        cursor.extras.getBoolean("result", false)
                    val value =
                        cursor.extras.getString("errMsg")
                    switchBean.isSuc = method
                    switchBean.errorMsg = value ?: ""
                }
            }
        } catch (t: Throwable) {
            // Errors are only logged; the returned bean keeps whatever fields were set before the
            // throw.
            Log.e(TAG, "setSwitchStateToDmp error", t)
        }
        Log.d(TAG, "setSwitchStateToDmp input $newState, result $switchBean")

        return switchBean
    }

    /**从DMP中获取开关状态*/
    fun getSwitchStateFromDmp(): SwitchBean {
        // Same provider call as setSwitchStateToDmp, with no value sent.
        val bundle = Bundle()
        val method = "getSearchOtherAppFile"
        bundle.putString("method", method)

        val smartCenterUri = Uri.parse("content://com.oplus.dmp.index")
        val context = MyApplication.getContext()
        val switchBean = SwitchBean()
        try {
            val cursor = context.contentResolver.query(smartCenterUri, null, bundle, null)
            if (cursor == null) {
                switchBean.switchValue = false
                switchBean.errorMsg = "lower dmp not support switch state"
            } else {
                cursor.use {
                    val reallyResult =
                        cursor.extras.getBoolean("result", false)
                    val value =
                        cursor.extras.getBoolean("value", false)
                    val errorMsg = cursor.extras.getString("errMsg")
                    switchBean.isSuc = reallyResult
                    switchBean.switchValue = value
                    switchBean.errorMsg = errorMsg ?: ""
                }
            }
        } catch (t: Throwable) {
            Log.e(TAG, "getSwitchStateFromDmp error", t)
        }
        Log.i(TAG, "getSwitchStateFromDmp result $switchBean")

        return switchBean
    }

    /**获取v3版本的代理查询*/
    private fun getSearchProxyV3(): SearchProxyV3? {
        // A missing client or one without a V3 proxy stores null, so the lookup repeats on the
        // next call.
        if (searchProxyV3 != null) {
            return searchProxyV3
        }

        val searchProxy = SearchManagerUtil.getClientByName("third_app_file")?.searchProxy
        searchProxyV3 = (if (searchProxy is SearchProxyV3) searchProxy else null)

        return searchProxyV3
    }
}
