package com.oplus.smartenginehelper.entity;

/*
 * Stand-in for com.oplus.smartenginehelper.entity.StartActivityClickEntity (a tap that starts an activity), part of the phone maker's SDK that no registry serves. Written from its
 * callers: it does the work they rely on in this process.
 */
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class StartActivityClickEntity extends ClickEntity {
    private String packageName;
    private String action;
    private String category;
    private int flags;
    private final Map<String, String> params = new LinkedHashMap<>();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    /** The intent the tap starts. */
    public Intent toIntent() {
        Intent intent = new Intent(action);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        if (category != null) {
            intent.addCategory(category);
        }
        intent.addFlags(flags);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "startActivity");
            json.put("packageName", packageName);
            json.put("action", action);
            json.put("category", category);
            json.put("flags", flags);
            json.put("params", new JSONObject(params));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
