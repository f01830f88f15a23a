/*
 * Records event counts and reads or writes the activity-started counter through a BaseDbAdapter
 * built in the constructor. Each method packs its arguments into ContentValues or a JSONObject and
 * sends them to one of three content URIs taken from EventUris. A single shared instance is kept
 * through getInstance.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.support2.LogManager;

public class EventDbAdapter {

    public static EventDbAdapter instance;

    public BaseDbAdapter database;

    public final EventUris uris;

    public EventDbAdapter(Context context, String str) {
        // EventUris.getInstance caches its first instance, so an adapter built later with a
        // different str still uses the URIs built from the first string.
        this.uris = EventUris.getInstance(str);
        this.database = new ResolverDbAdapter(context);
    }

    /**
     * Lazy singleton without synchronization: context and str matter only on the first call, and
     * later calls return that first instance whatever they pass.
     */
    public static EventDbAdapter getInstance(Context context, String str) {
        if (instance == null) {
            instance = new EventDbAdapter(context, str);
        }
        return instance;
    }

    /**
     * 插入事件记录
     *
     * @param appCode    应用代码
     * @param dataType   数据类型
     * @param uploadType 上传类型
     * @param insertSize 插入大小
     */
    public int insertRecord(long appCode, int dataType, int uploadType, int insertSize) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("appId", appCode);
        contentValues.put("dataType", dataType);
        contentValues.put("uploadType", uploadType);
        contentValues.put("insertSize", insertSize);
        // Returns whatever the adapter's insert reports for the record-count URI.
        return database.insert(uris.getRecordCountUri(), contentValues);
    }

    /**
     * 更新activity.started.count的值
     * @param value 对应的值
     */
    public void updateActivityCount(int value) {
        try {
            // The count travels as a JSON object with the single key "value"; if building it
            // throws JSONException, the error is logged and no update is sent.
            database.update(uris.getActivityStartedUri(), new JSONObject().put("value",value));
        } catch (JSONException jSONException) {
            LogManager.getInstance().error("DbAdapter", jSONException.toString(), null);
        }
    }

    /**
     * 查询activity.started.count字段的值
     * @return 对应的值
     */
    public int queryRecordCount() {
        // Reads from the activity-started URI and asks for one value; a null or empty result gives
        // 0, and a non-numeric first value makes parseInt throw NumberFormatException.
        String[] value = database.query(uris.getActivityStartedUri(), 1);
        if (value != null && value.length > 0) {
            return Integer.parseInt(value[0]);
        } else {
            return 0;
        }
    }

    /**
     * Sends the same keys as insertRecord, without insertSize, as an insert to the reset URI, and
     * discards the returned count.
     */
    public void resetRecordCount(long appCode, int dataType, int uploadType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("appId", appCode);
        contentValues.put("dataType", dataType);
        contentValues.put("uploadType", uploadType);
        database.insert(uris.getResetRecordCountUri(), contentValues);
    }
}
