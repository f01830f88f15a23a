/*
 * Sends search and document-listing requests for one named index through a SearchServiceProxy,
 * always under the "customQuery" call name, and returns Cursors. Structured searches become a
 * StandardSearchRequest serialized to JSON in a Bundle with the index, API version and calling
 * package. Raw queries send only the expression, and method queries wrap their data through
 * getInfo. Every path closes and drops a cursor that has no columns, so callers get either a
 * usable cursor or null.
 */
package com.oplus.dmp.sdk.search.engine;

import fieldvalue.FileBean;

import android.database.Cursor;
import android.os.Bundle;

import search.proxy.SearchServiceProxy;

import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.client.SearchClient;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.GsonHelper;
import com.oplus.dmp.sdk.index.IndexProxy;
import com.oplus.dmp.sdk.index.config.DataType;
import com.oplus.dmp.sdk.index.config.IndexConfig;
import com.oplus.dmp.sdk.search.RawDocument;

/**
 * 请求代理
 *
 */
public class SearchProxy extends BaseSearchProxy {

    private static final String TAG = "SearchProxy";

    /**
     * Used only by queryDocuments to reach the index config; it may be null, which that method
     * logs before returning null.
     */
    private final SearchClient mSearchClient;

    public final String mIndexName;

    /**
     * Created by the constructor for each proxy and reused by SearchProxyV2 through this public
     * field.
     */
    public final SearchServiceProxy mConnector;

    public final int mApiVersion;

    /**
     * 请求工具类
     *
     * @param client          搜索客户端
     * @param indexENameName  索引名字
     * @param apiVersion      Api版本
     */
    public SearchProxy(SearchClient client, String indexENameName, int apiVersion) {
        mSearchClient = client;
        this.mIndexName = indexENameName;
        this.mConnector = new SearchServiceProxy();
        this.mApiVersion = apiVersion;
    }

    /**
     * 根据请求反馈的Cursor查询
     *
     * @param request  请求参数
     *
     * @return 查询结果[CustomCursor]
     */
    public CustomCursor search(SearchRequest request) {
        // 实例化query
        Bundle info = getSearchBundle(request);
        // query
        Cursor cursor = mConnector.search("customQuery", info);
        // A null cursor and a cursor with no columns both count as failure. A column-less cursor
        // is closed here before null is returned, so it is not left open.
        if (cursor != null && cursor.getColumnCount() > 0) {
            return new CustomCursor(cursor);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Logger.w(TAG, "query failed");
            return null;
        }
    }

    /**
     * Sends expr under the "request" key with no index, apiVersion or callingPackage, unlike
     * search.
     */
    public Cursor query(String expr) {
        Bundle data = new Bundle();
        data.putString("request", expr);
        // 实例化query
        Cursor cursor = mConnector.search("customQuery", data);
        // moveToFirst runs before the column check, so a cursor with no rows is also treated as
        // failure and closed. A returned cursor is already on its first row, whose first column is
        // logged.
        if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
            Logger.i(TAG, "query(%s) result:%s", expr, cursor.getString(0));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
            Logger.w(TAG, "query failed");
        }
        return cursor;
    }

    public RawDocument[] queryDocuments() {
        // Passes -1 for both offset and length, and the service decides what -1 means.
        return queryDocuments(-1, -1);
    }

    public RawDocument[] queryDocuments(int offset, int length) {
        Bundle bundle = new Bundle();
        bundle.putInt("offset", offset);
        bundle.putInt("length", length);
        long l = System.currentTimeMillis();
        RawDocument[] documents;
        if (mSearchClient == null) {
            Logger.e(TAG, "queryDocuments mSearchClient is null");
            return null;
        }
        IndexProxy indexProxy = mSearchClient.getIndexProxy();
        if (indexProxy == null) {
            Logger.e(TAG, "queryDocuments indexProxy is null");
            return null;
        }
        IndexConfig indexConfig = indexProxy.getConfig();
        if (indexConfig == null) {
            Logger.e(TAG, "queryDocuments null config");
            return null;
        }
        // The identification field's data type tells FileBean how to read column 0. The client,
        // proxy and config checks come before the query, so any missing piece returns null without
        // a remote call.
        DataType indentificationType = indexConfig.getFieldDataType("identification");
        // try-with-resources closes the cursor on every exit, including the early null return, so
        // it never outlives this method.
        try (Cursor cursor = query("queryDocuments", bundle)) {
            Logger.d(TAG, "query comm cost " + (System.currentTimeMillis() - l));
            if (cursor == null) {
                return null;
            }
            // The array is sized by getCount and filled with moveToNext from before the first row,
            // and column 1 of each row is read as a long.
            documents = new RawDocument[cursor.getCount()];
            int i = 0;
            l = System.currentTimeMillis();
            while (cursor.moveToNext()) {
                documents[i] = new RawDocument(FileBean.getFieldValue(cursor, indentificationType, 0), cursor.getLong(1));
                i++;
            }
            Logger.d(TAG, "query traverse cursor cost " + (System.currentTimeMillis() - l));
        }
        return documents;
    }

    /**
     * 查询请求结果
     *
     * @param method  请求方法
     * @param data    请求数据
     *
     * @return 请求结果信息
     */
    private Cursor query(String method, Bundle data) {
        Logger.i(TAG, "query method: " + method);
        // 实例化query
        Bundle info = getInfo(method, data);
        Cursor cursor = mConnector.search("customQuery", info);
        if (cursor != null && cursor.getColumnCount() > 0) {
            Logger.i(TAG, "query success, count: " + cursor.getCount());
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Logger.e(TAG, "query failed");
            return null;
        }
    }

    /**
     * 请求前的准备工作
     *
     * @param method  请求方法
     * @param data    请求数据
     *
     * @return 请求信息
     */
    private Bundle getInfo(String method, Bundle data) {
        Bundle info = new Bundle();
        info.putString("index", mIndexName);
        info.putString("method", method);
        info.putBundle("data", data);
        return info;
    }

    /**
     * 获取当前的Bundle
     *
     * @param request  请求参数
     *
     * @return 请求Bundle
     */
    private Bundle getSearchBundle(SearchRequest request) {
        // Wraps the plain request with this proxy's index name and API version before it is
        // serialized.
        return getSearchBundle(new StandardSearchRequest(request, mIndexName, mApiVersion));
    }

    /**
     * 获取当前的Bundle（apiVersion取本类的mApiVersion）
     *
     * @param request  请求参数
     *
     * @return 请求Bundle
     */
    public Bundle getSearchBundle(StandardSearchRequest request) {
        // apiVersion is taken from this proxy rather than from the request, while resource is
        // taken from the request's mIndex.
        String requestString = GsonHelper.toJson(request);
        Bundle bundle = new Bundle();
        bundle.putString("resource", request.mIndex);
        bundle.putString("request", requestString);
        bundle.putInt("apiVersion", mApiVersion);
        // 获取当前请求包的包名
        bundle.putString("callingPackage", GlobalContext.getPackageName());
        return bundle;
    }
}
