/*
 * Holds a parsed link as string fields plus a string map of extras, and is rebuilt from a Parcel
 * through CREATOR. The Parcel constructor reads sixteen strings, then the extras map, then trace.
 * A writer must produce values in exactly that order for each field to get its own value.
 */
package com.bytedance.ee.bear.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BearUrl implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<BearUrl> CREATOR = new Creator<BearUrl>() {

        @Override // android.os.Parcelable.Creator
        public BearUrl createFromParcel(Parcel source) {
            return new BearUrl(source);
        }

        @Override // android.os.Parcelable.Creator
        public BearUrl[] newArray(int size) {
            return new BearUrl[size];
        }
    };
    public static final String TAG = "BearUrl";
    private String appId;
    private String backupUrl;
    private String category;
    private String channel;
    /**
     * Starts as an empty HashMap, but the Parcel constructor replaces it with whatever readHashMap
     * returns.
     */
    public Map<String, String> extras = new HashMap();
    private String fragment;
    private String host;
    private String module;
    private String openType;
    private String pageName;
    private String path;
    private String query;
    private String referrer;
    private String scheme;
    private String source;
    private String sourceTag;
    private String title;
    private String trace;
    private String url;
    private String version;

    public int describeContents() {
        return 0;
    }

    public String toString() {
        // Labels fields with single letters a to t in the order written here, so appId is a, url
        // is b and trace is t; extras is printed without quotes.
        return "BearUrl{a='" + this.appId + "', b='" + this.url + "', c='" + this.scheme + "', d='" + this.host + "', e=" + this.extras + ", f='" + this.path + "', g='" + this.query + "', h='" + this.fragment + "', i='" + this.title + "', j='" + this.source + "', k='" + this.channel + "', l='" + this.category + "', m='" + this.module + "', n='" + this.version + "', o='" + this.sourceTag + "', p='" + this.pageName + "', q='" + this.backupUrl + "', r='" + this.referrer + "', s='" + this.openType + "', t='" + this.trace + "'}";
    }

    public void writeToParcel(Parcel dest, int flags) {
        Log.i(TAG, "writeToParcel");
    }

    /**
     * appId and backupUrl are not read here, so they stay null after unparceling.
     */
    public BearUrl(Parcel source) {
        this.url = source.readString();
        this.scheme = source.readString();
        this.host = source.readString();
        this.path = source.readString();
        this.query = source.readString();
        this.title = source.readString();
        this.source = source.readString();
        this.channel = source.readString();
        this.fragment = source.readString();
        this.category = source.readString();
        this.module = source.readString();
        this.version = source.readString();
        this.sourceTag = source.readString();
        this.pageName = source.readString();
        this.referrer = source.readString();
        this.openType = source.readString();
        // readHashMap resolves map values with this class's loader; the map sits between openType
        // and trace, so its place in the stream is fixed.
        this.extras = source.readHashMap(getClass().getClassLoader());
        this.trace = source.readString();
    }
}
