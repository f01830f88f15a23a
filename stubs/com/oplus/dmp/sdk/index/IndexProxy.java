/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the caller's handle on one index of the service. Each call
 * goes to the service's "index" endpoint (IndexServiceProxy) as an IndexProtocol request: method,
 * index name and JSON data; the reply carries an error code and the JSON result.
 */
package com.oplus.dmp.sdk.index;

import android.os.Bundle;

import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.index.config.ConfigException;
import com.oplus.dmp.sdk.index.config.IndexConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;
import java.util.List;

import search.proxy.IndexServiceProxy;

public class IndexProxy {
    private static final String TAG = "IndexProxy";

    protected final String mIndexName;
    protected final int mApiVersion;
    private final IndexServiceProxy mConnector = new IndexServiceProxy();

    public IndexProxy(String indexName, int apiVersion) {
        mIndexName = indexName;
        mApiVersion = apiVersion;
    }

    /** The reply's data bundle, or a bundle holding only the failure's error code. */
    protected Bundle request(String method, String data) {
        Bundle bundle = new Bundle();
        bundle.putString(IndexProtocol.ARG_METHOD, method);
        bundle.putString(IndexProtocol.ARG_RESOURCE, mIndexName);
        bundle.putInt("apiVersion", mApiVersion);
        if (data != null) {
            bundle.putString(IndexProtocol.ARG_DATA, data);
        }
        IndexServiceProxy.StatedBundle reply = mConnector.index(bundle);
        if (reply.isSuccess() && reply.getBundle() != null) {
            return reply.getBundle();
        }
        Bundle failure = new Bundle();
        failure.putInt(IndexProtocol.ARG_ERROR_CODE, reply.isSizeError()
                ? IndexProtocol.ERROR_CODE_BUNDLE_OVERSIZE : IndexProtocol.ERROR_CODE_COMMUNICATION_FAILED);
        failure.putString(IndexProtocol.ARG_ERROR_MSG, reply.getMessage());
        return failure;
    }

    private static boolean isSuccess(Bundle reply) {
        return reply.getInt(IndexProtocol.ARG_ERROR_CODE, IndexProtocol.ERROR_CODE_UNKNOWN)
                == IndexProtocol.ERROR_CODE_SUCCESS;
    }

    /** The index's config, or null when it has none or it can't be read. */
    public IndexConfig getConfig() {
        Bundle reply = request(IndexProtocol.METHOD_GET_CONFIG, null);
        String json = reply.getString(IndexProtocol.ARG_INDEX_CONFIG_DATA);
        if (!isSuccess(reply) || json == null) {
            return null;
        }
        try {
            return new IndexConfig.Builder().setJsonConfig(json).build();
        } catch (ConfigException e) {
            Logger.w(TAG, "getConfig: bad config " + e.getMessage());
            return null;
        }
    }

    public boolean setConfig(IndexConfig config) {
        try {
            return isSuccess(request(IndexProtocol.METHOD_SET_CONFIG, config.toJsonString()));
        } catch (JSONException e) {
            Logger.w(TAG, "setConfig: " + e.getMessage());
            return false;
        }
    }

    public IndexState getState() {
        Bundle reply = request(IndexProtocol.METHOD_GET_INDEX_STATE, null);
        if (!isSuccess(reply)) {
            return null;
        }
        return IndexState.fromValue(reply.getString(IndexProtocol.ARG_INDEX_STATE_DATA));
    }

    public boolean clear() {
        return isSuccess(request(IndexProtocol.METHOD_CLEAR, null));
    }

    /** True when the service reports the index's data as unusable, so it must be built again. */
    public boolean isRebuildRequired() {
        IndexState state = getState();
        return state == IndexState.INDEX_STATE_INDEX_CORRUPTED
                || state == IndexState.INDEX_STATE_INDEX_STRUCTURE_CHANGED;
    }

    public IndexError addDocument(Document document) {
        return write(IndexProtocol.METHOD_ADD, document);
    }

    public IndexError updateDocument(Document document) {
        return write(IndexProtocol.METHOD_UPDATE, document);
    }

    public IndexError deleteDocument(String identification) {
        return toIndexError(request(IndexProtocol.METHOD_DELETE, new JSONArray().put(identification).toString()));
    }

    private IndexError write(String method, Document document) {
        try {
            return toIndexError(request(method, new JSONArray().put(document.toJson()).toString()));
        } catch (JSONException e) {
            return new IndexError(Collections.singletonList(new IndexError.ErrorInfo(
                    IndexProtocol.ERROR_CODE_JSON_ERROR, e.getMessage())));
        }
    }

    private static IndexError toIndexError(Bundle reply) {
        if (isSuccess(reply)) {
            return new IndexError(null);
        }
        int code = reply.getInt(IndexProtocol.ARG_ERROR_CODE, IndexProtocol.ERROR_CODE_UNKNOWN);
        String message = reply.getString(IndexProtocol.ARG_ERROR_MSG, IndexProtocol.getErrorMessage(code));
        List<IndexError.ErrorInfo> errors = Collections.singletonList(new IndexError.ErrorInfo(code, message));
        return new IndexError(errors);
    }
}
