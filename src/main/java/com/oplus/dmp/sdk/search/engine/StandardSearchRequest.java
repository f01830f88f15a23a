package com.oplus.dmp.sdk.search.engine;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.search.bean.DefaultRecallStrategy;
import com.oplus.dmp.sdk.search.bean.DocCountStatistic;
import com.oplus.dmp.sdk.search.bean.Filter;
import com.oplus.dmp.sdk.search.bean.FullRecallStrategy;
import com.oplus.dmp.sdk.search.bean.RecallStrategy;
import com.oplus.dmp.sdk.search.bean.Sorter;
import com.oplus.dmp.sdk.search.bean.Statistician;
import com.oplus.dmp.sdk.search.bean.v2.Highlighter;

import java.util.ArrayList;
import java.util.List;

@Keep
public class StandardSearchRequest {
    private static final int MAX_SEARCH_REQUEST_VERSION = 101;

    public enum SearchPlugin {
        @SerializedName("DefaultSearchPlugin")
        DEFAULT_SEARCH_PLUGIN,
        @SerializedName("FullSearchPlugin")
        FULL_SEARCH_PLUGIN;
    }

    public enum BlackListStrategyEnum {
        @SerializedName("UseForFilter")
        USE_FOR_FILTER,
        @SerializedName("FullBlock")
        FULL_BLOCK,
        @SerializedName("UseForScore")
        USE_FOR_SCORE;
    }

    public enum WhiteListStrategyEnum {
        @SerializedName("OnlyUseWhiteList")
        ONLY_USE_WHITELIST,
        @SerializedName("ForceWhiteListFirst")
        FORCE_WHITELIST_FIRST,
        /**
         * Same JSON value as BlackListStrategyEnum.USE_FOR_SCORE; they are separate enum types, so
         * there is no clash.
         */
        @SerializedName("UseForScore")
        USE_FOR_SCORE;
    }

    public enum RecallStrategyCombinerEnum {
        @SerializedName("DefaultCombiner")
        DEFAULT_COMBINER,
        @SerializedName("KeepHighPriorityCombiner")
        KEEP_HIGH_PRIORITY_COMBINER,
        @SerializedName("SettingsCombiner")
        SETTINGS_COMBINER;
    }

    public static class RecallStrategyCombiner {
        @SerializedName("name")
        public RecallStrategyCombinerEnum name;

        @SerializedName("params")
        public String params;

        public RecallStrategyCombiner(RecallStrategyCombinerEnum name, String params) {
            this.name = name;
            this.params = params;
        }
    }

    @SerializedName("columnNames")
    private List<String> mColumnNames;

    @SerializedName("filters")
    private List<Filter> mFilters;

    @SerializedName("highlighters")
    private List<Highlighter> mHighlighters;

    @SerializedName("originQuery")
    private String mOriginQuery;

    @SerializedName("pageNum")
    private int mPageNum;

    @SerializedName("pageSize")
    private int mPageSize;

    @SerializedName("index")
    public String mIndex;

    /**
     * The no-argument constructor keeps this default plugin and the default combiner below; the
     * converting constructor overrides them.
     */
    @SerializedName("searchPlugin")
    private SearchPlugin mSearchPlugin = SearchPlugin.DEFAULT_SEARCH_PLUGIN;

    /**
     * Created per instance before any constructor body runs, so the converting constructor can add
     * to it without a null check.
     */
    @SerializedName("recallStrategies")
    private List<RecallStrategy> mRecallStrategies = new ArrayList<>();

    @SerializedName("recallStrategyCombiner")
    private RecallStrategyCombiner mRecallStrategyCombiner
            = new RecallStrategyCombiner(RecallStrategyCombinerEnum.DEFAULT_COMBINER, "__unused__");

    @SerializedName("sorters")
    private List<Sorter> mSorters;

    @SerializedName("statistics")
    private List<Statistician> mStatisticians;

    @SerializedName("taskID")
    private String mTaskID;

    @SerializedName("groupBy")
    private String mGroupBy;

    @SerializedName("useSnapShot")
    private boolean mUseSnapShot;

    @SerializedName("version")
    public int mApiVersion;

    @SerializedName("blackListStrategy")
    private BlackListStrategyEnum mBlackListStrategy;

    @SerializedName("whiteListStrategy")
    private WhiteListStrategyEnum mWhiteListStrategy;

    @SerializedName("rewriteQuery")
    private String mRewriteQuery;

    public StandardSearchRequest() {
    }

    /**
     * Column, filter, sorter and statistician lists are taken by reference, not copied, so later
     * edits through either object show in both.
     */
    public StandardSearchRequest(SearchRequest searchRequest,
                                 String index, int apiVersion) {
        mApiVersion = apiVersion;
        mIndex = index;
        mColumnNames = searchRequest.mColumnNames;
        // Fixed text; the caller's query is not carried over into originQuery.
        mOriginQuery = "standard request";
        mFilters = searchRequest.mFilters;
        mSorters = searchRequest.mSorters;
        mTaskID = searchRequest.mTaskID;
        mGroupBy = searchRequest.mGroupBy;
        mUseSnapShot = searchRequest.mUseSnapShot;
        // Always the first page; the whole result is fetched in one page of up to the limit.
        mPageNum = 1;
        // Caps the page size, e.g. limit 500 gives 500 and limit 300000 gives 200000; a zero or
        // negative limit passes through unchanged.
        mPageSize = Math.min(200000, searchRequest.mLimit);

        RecallStrategy recallStrategy;
        // A full search changes both the recall strategy and the plugin; otherwise the default
        // plugin from the field initializer stays.
        if (searchRequest.mIsFullSearch) {
            recallStrategy = new FullRecallStrategy();

            mSearchPlugin = SearchPlugin.FULL_SEARCH_PLUGIN;
        } else {
            recallStrategy = new DefaultRecallStrategy(searchRequest.mExpr);
        }
        // The constructor leaves exactly one recall strategy in the list.
        mRecallStrategies.add(recallStrategy);
        // Replaces the field default (DEFAULT_COMBINER) for every request built from a
        // SearchRequest.
        mRecallStrategyCombiner = new RecallStrategyCombiner(RecallStrategyCombinerEnum.KEEP_HIGH_PRIORITY_COMBINER,
                "union");

        // searchRequest.mStatisticians must not be null, or this loop throws NullPointerException.
        // setParam changes the caller's DocCountStatistic objects in place.
        for (Statistician statistician : searchRequest.mStatisticians) {
            if (statistician instanceof DocCountStatistic) {
                ((DocCountStatistic)statistician).setParam(index);
            }
        }
        mStatisticians = searchRequest.mStatisticians;
    }

    /**
     * Get columnNames.
     *
     * @return List of columnNames
     */
    public List<String> getColumnNames() {
        return mColumnNames;
    }

    /**
     * Get filters.
     *
     * @return List of filters
     */
    public List<Filter> getFilters() {
        return mFilters;
    }

    /**
     * Get highlighters.
     *
     * @return List of Highlighter
     */
    public List<Highlighter> getHighlighters() {
        return mHighlighters;
    }

    /**
     * Get page num.
     *
     * @return page num
     */
    public int getPageNum() {
        return mPageNum;
    }

    /**
     * Get page size.
     *
     * @return page size
     */
    public int getPageSize() {
        return mPageSize;
    }

    /**
     * Get recall strategies.
     *
     * @return List of RecallStrategy
     */
    public List<RecallStrategy> getRecallStrategies() {
        return mRecallStrategies;
    }

    /**
     * Get sorters.
     *
     * @return List of Sorter
     */
    public List<Sorter> getSorters() {
        return mSorters;
    }

    /**
     * Get statisticians.
     *
     * @return List of statisticians
     */
    public List<Statistician> getStatisticians() {
        return mStatisticians;
    }

    /**
     * Get taskID.
     *
     * @return task ID
     */
    public String getTaskID() {
        return mTaskID;
    }

    /**
     * Get UseSnapShot.
     * @return true for using snapshot ,otherwise return false
     */
    public boolean isUseSnapShot() {
        return mUseSnapShot;
    }

    /**
     * set the columnNames to the StandardSearchRequest.
     *
     * @param columnNames List of columnNames
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setColumnNames(List<String> columnNames) {
        mColumnNames = columnNames;
        return this;
    }

    /**
     * set the filters to the StandardSearchRequest.
     *
     * @param filters List of filters
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setFilters(List<Filter> filters) {
        mFilters = filters;
        return this;
    }

    /**
     * set the Highlighters to the StandardSearchRequest.
     *
     * @param highlighters List of Highlighters
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setHighlighters(List<Highlighter> highlighters) {
        mHighlighters = highlighters;
        return this;
    }

    /**
     * set the original query to the StandardSearchRequest.
     *
     * @param originQuery the original query string
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setOriginQuery(String originQuery) {
        mOriginQuery = originQuery;
        return this;
    }

    /**
     * set the page number to the StandardSearchRequest.
     *
     * @param pageNum the page number
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setPageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }

    /**
     * set the page size to the StandardSearchRequest.
     *
     * @param pageSize the page size
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setPageSize(int pageSize) {
        mPageSize = pageSize;
        return this;
    }

    /**
     * set the RecallStrategies to the StandardSearchRequest.
     *
     * @param recallStrategies List of RecallStrategy
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setRecallStrategies(List<RecallStrategy> recallStrategies) {
        // Replaces the whole list, dropping any strategy the constructor added.
        mRecallStrategies = recallStrategies;
        return this;
    }

    /**
     * set the RecallStrategyCombiner to the StandardSearchRequest.
     *
     * @param name the type of RecallStrategyCombiner
     * @param params the params of RecallStrategyCombiner
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setRecallStrategyCombiner(RecallStrategyCombinerEnum name, String params) {
        // Always builds a new combiner; name and params are stored as given, including null.
        mRecallStrategyCombiner = new RecallStrategyCombiner(name, params);
        return this;
    }

    /**
     * set the sorters to the StandardSearchRequest.
     *
     * @param sorters List of sorters
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setSorters(List<Sorter> sorters) {
        mSorters = sorters;
        return this;
    }

    /**
     * set the statisticians to the StandardSearchRequest.
     *
     * @param statisticians List of statisticians
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setStatisticians(List<Statistician> statisticians) {
        mStatisticians = statisticians;
        return this;
    }

    /**
     * set the taskID to the StandardSearchRequest.
     *
     * @param taskID task ID
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setTaskID(String taskID) {
        mTaskID = taskID;
        return this;
    }

    /**
     * set the UseSnapshot to the StandardSearchRequest.
     *
     * @param useSnapShot UseSnapShot
     * @return return the StandardSearchRequest
     */
    public StandardSearchRequest setUseSnapShot(boolean useSnapShot) {
        mUseSnapShot = useSnapShot;
        return this;
    }
}
