/*
 * Wraps the search SDK for file search. refreshServiceStatus and shouldLoadDmp decide whether
 * search is usable, initClient caches the search proxy and analyzer, and openSearchCursor turns a
 * query into a StandardSearchRequest and runs it. openSearchCursor analyzes the query into terms
 * and rewrites it through query preprocessing. It then builds three substring recall strategies
 * plus a default strategy over an OR expression, and finally sets sorters, columns, paging,
 * filters and highlighters before searching. initClient has to run first: without an analyzer the
 * term list is empty and openSearchCursor returns null, and without a search proxy it also returns
 * null.
 */
package search3

import android.app.Activity
import android.database.Cursor
import android.text.TextUtils

import app.compat2.FeatureCompat

import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.oplus.dmp.sdk.analyzer.IAnalyzer
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedResult
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedTerm
import com.oplus.dmp.sdk.index.IndexProxyV2
import com.oplus.dmp.sdk.index.IndexState
import com.oplus.dmp.sdk.querypreprocess.PreProcessType
import com.oplus.dmp.sdk.querypreprocess.QueryPreProcessorHelper
import com.oplus.dmp.sdk.search.bean.CommonBriefSorter
import com.oplus.dmp.sdk.search.bean.DefaultRecallStrategy
import com.oplus.dmp.sdk.search.bean.FileFolderSorter
import com.oplus.dmp.sdk.search.bean.HitTermNumberFilter
import com.oplus.dmp.sdk.search.bean.RecallStrategy
import com.oplus.dmp.sdk.search.bean.RecallStrategyScoreSorter
import com.oplus.dmp.sdk.search.bean.RecallTypeGroupSorter
import com.oplus.dmp.sdk.search.bean.RecallTypeSorter
import com.oplus.dmp.sdk.search.bean.SearchExpr
import com.oplus.dmp.sdk.search.bean.SearchTerm
import com.oplus.dmp.sdk.search.bean.SortOrder
import com.oplus.dmp.sdk.search.bean.Sorter
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategy
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategyParam
import com.oplus.dmp.sdk.search.bean.v2.FileHighlighter
import com.oplus.dmp.sdk.search.engine.CustomCursor
import com.oplus.dmp.sdk.search.engine.SearchProxyV2
import com.oplus.dmp.sdk.search.engine.StandardSearchRequest

object SearchHelper {
    val recallTypes = intArrayOf(
        2,
    )
    private var analyzer: IAnalyzer? = null

    private val TAG = "SearchHelper"
    /**
     * Queries the search manager three times; each flag becomes false when no manager is returned.
     * shouldLoadDmp reads these flags, so it returns false until this has run with all three
     * services available.
     */
    fun refreshServiceStatus() {
        FileLogger.debugWithTag(TAG, "isServiceAvailable start")
        serviceAvailable = SearchManagerUtil.getSearchManager()?.isServiceAvailable() ?: false
        FileLogger.debugWithTag(TAG, "isRemoteServiceAvailable start")
        remoteServiceAvailable =
            SearchManagerUtil.getSearchManager()?.isRemoteServiceAvailable() ?: false
        FileLogger.debugWithTag(TAG, "isAnalyzerAvailable start")
        analyzerAvailable = SearchManagerUtil.getSearchManager()?.isAnalyzerAvailable() ?: false
        FileLogger.debugWithTag(TAG, "initDortaVan ServiceAva $serviceAvailable, remoteServiceAva $remoteServiceAvailable," +
            " analyzerAva $analyzerAvailable")
    }
    private var analyzerAvailable = false
    private var serviceAvailable = false
    private var remoteServiceAvailable = false
    /**
     * Both values are captured once, when the object initialises; if either is true, shouldLoadDmp
     * returns false whatever the service status.
     */
    private var loadBlockedA = FeatureCompat.isFlagCEnabled()
    private var loadBlockedB = FeatureCompat.isAndroid11Plus()
    @JvmStatic
    private fun buildRecallStrategy(fileName: String?, searchType: Int): RecallStrategy {
        when (searchType) {
            1 -> {
                //1. 全匹配
                val contentTitleRecallStrategyParam = SubstringMatchRecallStrategyParam(
                    fileName,
                    SearchTerm.MatchPattern.SUBSTRING,
                    SubstringMatchRecallStrategyParam.FieldRelation.AND,
                    false,
                    "title"
                )
                return SubstringMatchRecallStrategy(contentTitleRecallStrategyParam)
            }

            0 -> {
                //2. 部分匹配
                val MajorPartialrecallStrategyParam = SubstringMatchRecallStrategyParam(
                    fileName,
                    SearchTerm.MatchPattern.SUBSTRING,
                    SubstringMatchRecallStrategyParam.FieldRelation.AND,
                    true,
                    "title"
                )

                return SubstringMatchRecallStrategy(MajorPartialrecallStrategyParam)
            }

            else -> {
                val MinorPartialrecallStrategyParam = SubstringMatchRecallStrategyParam(
                    fileName,
                    SearchTerm.MatchPattern.SUBSTRING,
                    SubstringMatchRecallStrategyParam.FieldRelation.AND,
                    true
                )

                return SubstringMatchRecallStrategy(MinorPartialrecallStrategyParam)
            }
        }
    }

    /**
     * Builds the search expression from the terms of the term analyzer and the queries from queryRewriter.
     */
    @JvmStatic
    fun buildSearchExpr(
        terms: List<String>,
        rewriteQueries: List<String>,
        query: String?
    ): SearchExpr.Builder {
        // Every analyzed term is ORed against both searchName and searchName_PinYin, while
        // rewrites go against searchName only. For terms [a, b], rewrites [ab, abc] and query ab,
        // the builder gets four term clauses and one clause for abc flagged with isRewriteQuery;
        // the rewrite equal to the query is skipped.
        val exprBuilder = SearchExpr.Builder()
        for (term in terms) {
            exprBuilder.orHave(SearchTerm(term, "searchName"))
                .orHave(SearchTerm(term, "searchName_PinYin"))
        }
        for (rewriteQuery in rewriteQueries) {
            FileLogger.debugWithTag(TAG, "rewriteQuery :$rewriteQuery")
            if (rewriteQuery != query) {
                val rewriteQueryTerm: SearchTerm =
                    SearchTerm(rewriteQuery, "searchName")
                rewriteQueryTerm.isRewriteQuery = true
                exprBuilder.orHave(rewriteQueryTerm)
            }
        }
        return exprBuilder
    }


    @JvmStatic
    fun configureRequest(
        request: StandardSearchRequest,
        recallStrategyList: List<RecallStrategy>
    ) {
        // Sets recallStrategies, columns, paging, filters and highlighters on the request, so the
        // strategy list must already be complete when this is called.
        request.recallStrategies = recallStrategyList
        request.columnNames = listOf(
            "absolutePath",
            "filename",
            "briefTime",
            "type",
            "size",
            "lastModified",
        )

        // Requests the first page with up to 200000 rows.
        request.pageNum = 1
        request.pageSize = 200000
        request.filters = buildFilters()
        FileLogger.infoWithTag(TAG, "request.filters")

        request.highlighters = listOf(
            FileHighlighter("highlight", 7, 120),
            FileHighlighter("filename", 7, 120)
        )
        FileLogger.infoWithTag(TAG, "set highlighters")

    }

    @JvmStatic
    private fun buildFilters(): List<HitTermNumberFilter> {
        // The only filter is a single HitTermNumberFilter constructed with 0.5.
        val filterScore = 0.5
        val hitTermNumberFilter = HitTermNumberFilter(filterScore)
        return listOf(hitTermNumberFilter)
    }

    @JvmStatic
    fun configureSorters(
        titleRecallStrategy: RecallStrategy,
        contentRecallStrategy: RecallStrategy,
        defaultRecallStrategy: DefaultRecallStrategy,
        recallStrategyList: List<RecallStrategy>,
        request: StandardSearchRequest
    ) {
        // Ranks recall groups in this order: hits from both of the first two strategies, then from
        // the first alone, then from the second alone, then from the default strategy. Only the
        // default group gets its own score sorter, keyed by the same defaultRecallGroup list
        // instance.
        val defaultRecallGroup: List<RecallStrategy> = listOf(defaultRecallStrategy)
        val orderedRecallStrategies: List<List<RecallStrategy>> = listOf(
            listOf(titleRecallStrategy, contentRecallStrategy),
            listOf(titleRecallStrategy),
            listOf(contentRecallStrategy),
            defaultRecallGroup
        )
        val recallTypeSorter =
            RecallTypeSorter(recallStrategyList, orderedRecallStrategies)
        val timeOrder = SortOrder.DESC
        val timeSorter = CommonBriefSorter("briefTime", timeOrder)
        FileLogger.infoWithTag(TAG, "timeSorter")
        val sorterMap: Map<List<RecallStrategy>, Sorter> = mapOf(
            defaultRecallGroup to RecallStrategyScoreSorter(defaultRecallStrategy, recallStrategyList)
        )
        val recallTypeGroupSorter: Sorter =
            RecallTypeGroupSorter(recallTypeSorter, recallStrategyList, sorterMap)
        // The request gets three sorters in this order: folder sorting descending, then
        // recall-group ranking, then briefTime descending.
        val sorters: List<Sorter> =
            listOf(FileFolderSorter(SortOrder.DESC), recallTypeGroupSorter, timeSorter)
        request.sorters = sorters
        FileLogger.infoWithTag(TAG, "request.sorters")
    }


    @JvmStatic
    private fun getAnalyzedTerms(query: String?): List<String> {
        FileLogger.infoWithTag(TAG, "get terms")


        val terms: MutableList<String> = ArrayList()
        // A Throwable from the analyzer, a null analyzer and a null analysis result all yield an
        // empty list, which makes openSearchCursor return null.
        val analyzedResult: AnalyzedResult?
        try {
            analyzedResult = analyzer?.analyze(query)
        } catch (ex: Throwable) {
            FileLogger.debugWithTag(TAG, "buildAnalyzedTerms :" + ex.message)
            return terms
        }
        val analyzedTerms: List<AnalyzedTerm>? =
            analyzedResult?.originalQueryAnalyzeResult?.analyzedTerms
        if (analyzedTerms == null) {
            return terms
        } else {
            // Words are kept in the analyzer's order, including duplicates.
            for (analyzedTerm in analyzedTerms) {
                val analyzedTermWord = analyzedTerm.word
                terms.add(analyzedTermWord)
                FileLogger.debugWithTag(TAG, "term_word :" + analyzedTerm.word)
            }
            return terms
        }
    }

    @JvmStatic
    fun rewriteQueries(query: String?): List<String> {
        // A query with an ASCII or full-width percent sign skips preprocessing and gets no
        // rewrites; a null query is passed on to doPreProcess.
        if (query != null && (query.contains("%") || query.contains("％"))) {
            return ArrayList<String>()
        }
        // Normalisation and error correction can each produce rewritten queries; empty rewrites
        // are dropped below.
        val queryPreprocessorHelper =
            QueryPreProcessorHelper(PreProcessType.NORMALIZE, PreProcessType.ERROR_CORRECT)

        val processedQueries = queryPreprocessorHelper.doPreProcess(query)

        val rewriteQueries: MutableList<String> = ArrayList()
        for (processedQuery in processedQueries.results) {
            FileLogger.debugWithTag(TAG, "add rewrittenQuery:" + processedQuery.rewrittenQuery)
            if (!TextUtils.isEmpty(processedQuery.rewrittenQuery)) {
                rewriteQueries.add(processedQuery.rewrittenQuery)
            }
        }
        return rewriteQueries
    }

    @JvmStatic
    fun checkIndexPermission(activity: Activity) {
        FileLogger.debugWithTag(TAG, "dortavan checkState")
        // Uses a separate IndexProxyV2 for the "file" index, not IndexProcessor's proxy. Only
        // INDEX_STATE_NO_PERMISSION triggers requestPermission with the given activity; every
        // other state, including null, does nothing.
        val indexProxyV2 = IndexProxyV2("file")
        val indexState: IndexState? = indexProxyV2.getState()
        FileLogger.debugWithTag(TAG, "indexState: $indexState")
        if (indexState == IndexState.INDEX_STATE_NO_PERMISSION) {
            // 1. request user to provide permission
            FileLogger.debugWithTag(TAG, "indexState: INDEX_STATE_NO_PERMISSION")
            indexProxyV2.requestPermission(activity)

        }
    }
    /**
     * Set only by initClient, and stays null when the client's searchProxy is not a SearchProxyV2.
     */
    private var searchProxy: SearchProxyV2? = null
    // obtain a cursor by searching specified queries
    @JvmStatic
    fun openSearchCursor(query: String?): Cursor? {
        FileLogger.infoWithTag(TAG, "getCursor start")
        val request = StandardSearchRequest()

        val rewriteQueries = rewriteQueries(query) // 将多条改写queries发送到request中
        val terms: List<String> = getAnalyzedTerms(query)
        // With no analyzed terms, null is returned before any request is configured, even though
        // the rewrites were already computed.
        if (terms.isEmpty()) {
            return null
        }
        request.setOriginQuery(query)
        val recallStrategyList = ArrayList<RecallStrategy>()
        FileLogger.infoWithTag(TAG, "set recallStrategyList")
        // Arguments 0, 1 and 2 select the three variants of buildRecallStrategy; they fill the
        // first three list positions in that order, and the default strategy is added fourth.
        val titleRecallStrategy = buildRecallStrategy(query, 0)
        val contentRecallStrategy = buildRecallStrategy(query, 1)
        val minorPartialRecallStrategy = buildRecallStrategy(query, 2)
        recallStrategyList.add(titleRecallStrategy)
        recallStrategyList.add(contentRecallStrategy)
        recallStrategyList.add(minorPartialRecallStrategy)
        // !! requires the built expression to be non-null; it ORs all terms and every rewrite that
        // differs from the query.
        val searchExpr = buildSearchExpr(terms, rewriteQueries, query).build()!!
        val defaultRecallStrategy = DefaultRecallStrategy(searchExpr)
        FileLogger.infoWithTag(TAG, "defaultRecallStrategy")
        recallStrategyList.add(defaultRecallStrategy)

        // The strategies built with arguments 1 and 2 go into the titleRecallStrategy and
        // contentRecallStrategy parameters of configureSorters.
        configureSorters(
            contentRecallStrategy,
            minorPartialRecallStrategy,
            defaultRecallStrategy,
            recallStrategyList,
            request
        )

        configureRequest(request, recallStrategyList)
        var cursor: CustomCursor? =
            null
        // Without a search proxy from initClient, no search runs and null is returned.
        if (searchProxy != null) {
            cursor = searchProxy!!.search(request)
        }
        FileLogger.infoWithTag(TAG, "search cursor $cursor")
        if (cursor != null) {
            FileLogger.infoWithTag(TAG, "cursor_count:" + cursor.count)
        }
        return cursor
    }

    @JvmStatic
    fun initClient() {
        FileLogger.infoWithTag(TAG, "initClient start")
        // When either one is missing, both are fetched again, which also overwrites the one that
        // was present.
        if (searchProxy == null || analyzer == null) {
            val client = SearchManagerUtil.getClientByNames("file", "com.oplus.dmp")
            FileLogger.infoWithTag(TAG, "searchProxy" + client?.searchProxy)
            searchProxy = client?.searchProxy as? SearchProxyV2
            analyzer = SearchManagerUtil.getSearchManager()?.analyzer
            FileLogger.infoWithTag(TAG, "sAnalyzer $analyzer")
        }
    }
    @JvmStatic
    fun isCustomCursor(cursor: Cursor): Boolean {
        return cursor is CustomCursor
    }


    @JvmStatic
    fun shouldLoadDmp(): Boolean {
        // The checks run in order: the two captured flags, then the API 34 check, then the service
        // flags. So a device below API 34 gets false even when all services are available.
        if (loadBlockedA) {
            return false
        }
        if (loadBlockedB) {
            return false
        }
        if (!AndroidVersionChecks.isAtLeastApi34()) {
            return false
        }
        FileLogger.debugWithTag(TAG, "shouldLoadDMP : ${analyzerAvailable && serviceAvailable && remoteServiceAvailable}")
        return analyzerAvailable && serviceAvailable && remoteServiceAvailable
    }
}
