/*
 * Binds one index to a package and API version and hands out index and search proxies for it. The
 * constructor derives the full index name once from the package and short name. On each call, both
 * proxies are requested from their factories with that name and the stored version, and the search
 * proxy also receives this client.
 */
package com.oplus.dmp.sdk.client;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.index.IndexProxy;
import com.oplus.dmp.sdk.search.engine.SearchProxy;

import java.util.Locale;

import factory.IndexFactory;
import factory.SearchFactory;

import app.dmp.DmpSdkTags;

@Keep
public class SearchClient {
    private static final String INDEX_FULL_NAME_FORMAT = "%s#%s";
    private static final String TAG = DmpSdkTags.createTag("DmpClient");
    private final String mPackageName;
    private final int mApiVersion;
    private final String mIndexShortenName;
    private final String mIndexFullName;
    private final IndexFactory mIndexFactory;
    private final SearchFactory mSearchFactory;

    public SearchClient(String indexShortenName, int apiVersion) {
        this(GlobalContext.getPackageName(), indexShortenName, apiVersion);
    }

    /**
     *
     * @param packageName 若packageName为空，获取为DMP索引
     */
    public SearchClient(String packageName, String indexShortenName, int apiVersion) {
        mPackageName = packageName;
        mApiVersion = apiVersion;
        mIndexShortenName = indexShortenName;
        // mPackageName must already be assigned here because genRealIndexName reads it.
        mIndexFullName = genRealIndexName(indexShortenName);
        mIndexFactory = new IndexFactory();
        mSearchFactory = new SearchFactory();
    }

    /**
     * An empty package name or the DMP package itself keeps the short name as is; otherwise the
     * package is prefixed, e.g. package "a.b" and short name "notes" give "a.b#notes".
     */
    private String genRealIndexName(String shortName) {
        if (TextUtils.isEmpty(mPackageName)) {
            return shortName;
        } else {
            if (TextUtils.equals("com.oplus.dmp", mPackageName)) {
                return shortName;
            }
            return String.format(Locale.US, INDEX_FULL_NAME_FORMAT, mPackageName, shortName);
        }
    }

    public String getIndexFullName() {
        return mIndexFullName;
    }

    public IndexProxy getIndexProxy() {
        return mIndexFactory.createIndexProxy(mIndexFullName, mApiVersion);
    }

    public String getIndexShortenName() {
        return mIndexShortenName;
    }

    public SearchProxy getSearchProxy() {
        return mSearchFactory.createSearchProxy(this, mIndexFullName, mApiVersion);
    }
}
