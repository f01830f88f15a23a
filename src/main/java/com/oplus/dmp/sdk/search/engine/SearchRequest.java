/*
 * Describes one search query: filters, sorters, a result limit, returned columns, a search
 * expression, grouping, statistics and optional snapshot caching by task id. Instances come only
 * from Builder.build, which passes the builder to the private constructor. That constructor reads
 * the builder through its static accessors and rejects a request that is neither full search nor
 * given an expression. The lists are taken by reference, not copied, so later changes to the
 * builder's lists show up in requests already built.
 */
package com.oplus.dmp.sdk.search.engine;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.search.bean.CommonTermOperand;
import com.oplus.dmp.sdk.search.bean.Filter;
import com.oplus.dmp.sdk.search.bean.NearOperand;
import com.oplus.dmp.sdk.search.bean.SearchExpr;
import com.oplus.dmp.sdk.search.bean.SearchTerm;
import com.oplus.dmp.sdk.search.bean.Sorter;
import com.oplus.dmp.sdk.search.bean.Statistician;

import java.util.ArrayList;
import java.util.List;

/**
 * 作为创建query的参数构造类。
 *
 */
public class SearchRequest {

    /**
     * 过滤器
     */
    @SerializedName("filters")
    public List<Filter> mFilters;

    /**
     * 排序指令
     */
    @SerializedName("sorters")
    public List<Sorter> mSorters;

    /**
     * 请求返回文档上限
     */
    @SerializedName("limit")
    public int mLimit;

    /**
     * 返回文档包含哪些字段。维度区分
     *
     */
    @SerializedName("columnNames")
    public List<String> mColumnNames;

    /**
     * 检索指令
     */
    @SerializedName("searchExpr")
    public SearchExpr mExpr;

    /**
     * 用于查询结果缓存，使用taskID查询有缓存的查询列表
     */
    public String mTaskID;

    /**
     * 是否使用缓存的查询结果，设置taskID时开启
     */
    public boolean mUseSnapShot;

    /**
     * 是否开启全文搜索
     */
    @SerializedName("isFullSearch")
    public boolean mIsFullSearch;

    /**
     * 分组by字段名
     */
    @SerializedName("groupBy")
    public String mGroupBy;

    /**
     * 统计内容
     */
    @SerializedName("statistics")
    public List<Statistician> mStatisticians;

    /**
     * Full search may go without an expression; otherwise error code 15 is thrown before any field
     * is set.
     */
    private SearchRequest(Builder builder) {
        boolean isFullSearch = Builder.isFullSearch(builder);
        if (!isFullSearch && Builder.getSearchExpr(builder) == null) {
            throw new IllegalArgumentException("searchExpr is empty when not isFullSearch", 15);
        }
        mFilters = Builder.getFilters(builder);
        mSorters = Builder.getSorters(builder);
        mLimit = Builder.getLimit(builder);
        mColumnNames = Builder.getColumnNames(builder);
        mExpr = Builder.getSearchExpr(builder);
        mTaskID = Builder.getTaskID(builder);
        mUseSnapShot = Builder.isUseSnapShot(builder);
        mIsFullSearch = isFullSearch;
        mGroupBy = Builder.getGroupBy(builder);
        mStatisticians = Builder.getStatisticians(builder);
    }

    /**
     * 获取数据词的列表
     *
     * @return word 列表
     */
    public List<SearchTerm> getSearchTermList() {
        // Returns a new list on each call, and in full-search mode the list is empty even if an
        // expression was set.
        List<SearchTerm> result = new ArrayList<>();
        if (mIsFullSearch) {
            return result;
        }
        // Only CommonTermOperand and NearOperand items contribute terms, in expression order. A
        // FullSearchOperand adds nothing here, although the JSON serializer does emit its term.
        // When the request was built without full search, mExpr is non-null.
        for (Object term : mExpr.getExpr()) {
            if (term instanceof CommonTermOperand) {
                result.add(((CommonTermOperand) term).getSearchTerm());
            } else if (term instanceof NearOperand) {
                result.addAll(((NearOperand) term).getSearchTerms());
            }
        }
        return result;
    }

    /**
     * SearchRequest的建造者类
     */
    public static class Builder {

        private final List<Filter> mFilters = new ArrayList<>();

        private final List<Sorter> mSorters = new ArrayList<>();

        private final List<Statistician> mStatisticians = new ArrayList<>();

        /**
         * Used as the result cap when addLimit is never called. Limits are passed through
         * unchecked, so zero or negative values reach the request as given.
         */
        private int mLimit = 200000;

        /**
         * Starts empty, and addColumnNames replaces it rather than appending.
         */
        private List<String> mColumnNames = new ArrayList<>();

        private SearchExpr mSearchExpr;

        private String mTaskID;

        private boolean mUseSnapShot = false;
        private boolean mIsFullSearch = false;

        private String mGroupBy;

        public Builder() {
        }

        /**
         * These static accessors are how the SearchRequest constructor reads builder state.
         */
        private static List getColumnNames(Builder builder) {
            return builder.mColumnNames;
        }

        private static List getFilters(Builder builder) {
            return builder.mFilters;
        }

        private static String getGroupBy(Builder builder) {
            return builder.mGroupBy;
        }

        private static boolean isFullSearch(Builder builder) {
            return builder.mIsFullSearch;
        }

        private static int getLimit(Builder builder) {
            return builder.mLimit;
        }

        private static SearchExpr getSearchExpr(Builder builder) {
            return builder.mSearchExpr;
        }

        private static List getSorters(Builder builder) {
            return builder.mSorters;
        }

        private static List getStatisticians(Builder builder) {
            return builder.mStatisticians;
        }

        private static String getTaskID(Builder builder) {
            return builder.mTaskID;
        }

        private static boolean isUseSnapShot(Builder builder) {
            return builder.mUseSnapShot;
        }

        /**
         * Builds a filter-only request: full search is switched on so build succeeds without an
         * expression. A later setFullSearch(false) would also need setSearchExpr.
         */
        public Builder(Filter firstFilter) {
            mFilters.add(firstFilter);
            setFullSearch(true);
        }

        /**
         * A null expression here makes build throw unless setFullSearch(true) is called.
         */
        public Builder(SearchExpr searchExpr) {
            this.mSearchExpr = searchExpr;
        }

        /**
         * 限定返回值必须存在的字段名
         *
         * @param columnNames 字段
         *
         * @return builder
         */
        public Builder addColumnNames(List<String> columnNames) {
            // Stores the caller's list object itself, so repeated calls keep only the last list,
            // and later edits to that list reach the request.
            this.mColumnNames = columnNames;
            return this;
        }

        /**
         * 添加过滤器
         *
         * @param filter 过滤器
         *
         * @return builder
         */
        public Builder addFilter(Filter filter) {
            mFilters.add(filter);
            return this;
        }

        /**
         * 分组by字段名
         *
         * @param groupBy 分组字段名
         *
         * @return builder
         */
        public Builder addGroupBy(String groupBy) {
            this.mGroupBy = groupBy;
            return this;
        }

        /**
         * 添加返回上限
         *
         * @param limit 上限值
         *
         * @return builder
         */
        public Builder addLimit(int limit) {
            this.mLimit = limit;
            return this;
        }

        /**
         * 添加一项排序指示
         *
         * @param sorter 排序
         *
         * @return builder
         */
        public Builder addSorter(Sorter sorter) {
            mSorters.add(sorter);
            return this;
        }

        /**
         * 添加多个排序指示
         *
         * @param sorters 排序
         *
         * @return builder
         */
        public Builder addSorters(List<Sorter> sorters) {
            // Appends in order after any sorters already added, and a null list throws from
            // addAll.
            mSorters.addAll(sorters);
            return this;
        }

        /**
         * 添加统计内容
         *
         * @param statistician 统计
         *
         * @return builder
         */
        public Builder addStatistic(Statistician statistician) {
            mStatisticians.add(statistician);
            return this;
        }

        /**
         * 指定taskid，并开启查询结果缓存
         *
         * @param taskID 任务ID
         *
         * @return builder
         */
        public Builder addTaskID(String taskID) {
            // Rejects a null or empty id with code 16. A valid id also turns snapshot use on, and
            // no builder method turns it off again.
            if (TextUtils.isEmpty(taskID)) {
                throw new IllegalArgumentException("task id should not be empty or null!", 16);
            }
            this.mTaskID = taskID;
            this.mUseSnapShot = true;
            return this;
        }

        /**
         * 构建SearchRequest语句
         *
         * @return SearchRequest
         */
        public SearchRequest build() {
            // Can be called more than once, and each request built shares this builder's lists.
            return new SearchRequest(this);
        }

        /**
         * 是否开启全文搜索
         *
         * @param fullSearch 是否全文搜索
         *
         * @return builder
         */
        public Builder setFullSearch(boolean fullSearch) {
            // Only the flag changes; filters and expression stay as they are, and build checks the
            // combination.
            mIsFullSearch = fullSearch;
            return this;
        }

        /**
         * 设置searchExpr
         *
         * @param searchExpr 检索指令
         *
         * @return builder
         */
        public Builder setSearchExpr(SearchExpr searchExpr) {
            this.mSearchExpr = searchExpr;
            return this;
        }
    }
}
