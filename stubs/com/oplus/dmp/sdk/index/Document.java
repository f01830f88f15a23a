/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): one document to index: its field values by name.
 */
package com.oplus.dmp.sdk.index;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Document {
    private final Map<String, Object> mFields = new LinkedHashMap<>();

    public Document add(String field, Object value) {
        mFields.put(field, value);
        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : mFields.entrySet()) {
            object.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
        }
        return object;
    }
}
