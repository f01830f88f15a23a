package com.oplus.smartenginehelper.dsl;

/*
 * Stand-in for com.oplus.smartenginehelper.dsl.DSLCoder (the view properties a card data pack sets), part of the phone maker's SDK that no registry serves. Written from its
 * callers: it does the work they rely on in this process.
 */
import com.oplus.smartenginehelper.entity.ClickEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Records, per view id, each property the data pack sets; the card host reads them back. */
public class DSLCoder {
    private final JSONObject views = new JSONObject();

    private void set(String viewId, String property, Object value) {
        try {
            JSONObject view = views.optJSONObject(viewId);
            if (view == null) {
                view = new JSONObject();
                views.put(viewId, view);
            }
            view.put(property, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setTextViewText(String viewId, String text) {
        set(viewId, "text", text);
    }

    public void setTextViewLineSpacingExtra(String viewId, float extra) {
        set(viewId, "lineSpacingExtra", extra);
    }

    public void setVisibility(String viewId, int visibility) {
        set(viewId, "visibility", visibility);
    }

    public void setImageViewResource(String viewId, String source) {
        set(viewId, "src", source);
    }

    public void setImageScaleType(String viewId, String scaleType) {
        set(viewId, "scaleType", scaleType);
    }

    public void setBackground(String viewId, String background) {
        set(viewId, "background", background);
    }

    public void setPaddingTop(String viewId, int dp) {
        set(viewId, "paddingTop", dp);
    }

    public void setPaddingStart(String viewId, int dp) {
        set(viewId, "paddingStart", dp);
    }

    public void setPaddingEnd(String viewId, int dp) {
        set(viewId, "paddingEnd", dp);
    }

    public void setPaddingBottom(String viewId, int dp) {
        set(viewId, "paddingBottom", dp);
    }

    public void setCustomData(String viewId, String key, Object value) {
        set(viewId, key, value);
    }

    public void setOnClick(String viewId, ClickEntity... entities) {
        JSONArray array = new JSONArray();
        for (ClickEntity entity : entities) {
            array.put(entity.toJson());
        }
        set(viewId, "onClick", array);
    }

    /** The properties set so far for one view, or null. */
    public JSONObject getView(String viewId) {
        return views.optJSONObject(viewId);
    }

    @Override
    public String toString() {
        return views.toString();
    }
}
