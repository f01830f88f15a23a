package com.oplus.dmp.sdk.common.utils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.search.bean.SearchExpr;
import com.oplus.dmp.sdk.search.bean.jsonserializer.SearchExprJsonSerializer;

import java.lang.reflect.Type;

/**
 * 本类对com.google.gson.Gson简单的封装，为您提供可靠的json解析服务。
 */
@Keep
public class GsonHelper {

    private static final String TAG = "GsonHelper";

    /**
     * Gson instances are thread-safe, so these shared static ones serve every caller.
     */
    private static final Gson GSON = new Gson();

    /**
     * Only this instance applies SearchExprJsonSerializer; from and toJson use the plain GSON.
     */
    private static final Gson GSON_OF_SEARCH_REQUEST = new GsonBuilder()
            .registerTypeAdapter(SearchExpr.class, new SearchExprJsonSerializer())
            .create();

    /**
     * 从字符串序列化为PO
     *
     * @param json       json字符串
     * @param classOfPoj 目标的pojo类
     * @param <T>        泛型要求
     * @return 序列号错误则返回null
     */
    public static <T> T from(final String json, final Class<T> classOfPoj) {
        // Only JsonSyntaxException is turned into null; other runtime exceptions reach the caller.
        // A null json string also gives null.
        try {
            return GSON.fromJson(json, classOfPoj);
        } catch (final JsonSyntaxException exception) {
            Logger.w(TAG, "from exception:" + exception.getMessage());
            return null;
        }
    }

    /**
     * 从字符串序列化为PO
     *
     * @param json json字符串
     * @param t    类型令牌
     * @param <T>  泛型要求
     * @return 序列号错误则返回null
     */
    public static <T> T from(final String json, final Type t) {
        // Same null-on-syntax-error rule, for generic types built with a TypeToken.
        try {
            return GSON.fromJson(json, t);
        } catch (final JsonSyntaxException exception) {
            Logger.w(TAG, "from exception:" + exception.getMessage());
            return null;
        }
    }


    /**
     * 从字符串序列化为PO
     *
     * @param json json字符串
     * @param <T>  泛型要求
     * @return 序列号错误则返回null
     */
    public static <T> T from(final String json) {
        // T is erased here, so the value comes in Gson's own types (maps, lists, strings, doubles,
        // booleans); a concrete class needs the overloads above.
        try {
            return GSON.fromJson(json, (Type) Object.class);
        } catch (final JsonSyntaxException exception) {
            Logger.w(TAG, "from exception:" + exception.getMessage());
            return null;
        }
    }

    /**
     * 获取检索请求的Gson
     *
     * @return 请求的Gson
     */
    public static Gson getGsonOfSearchRequest() {
        return GSON_OF_SEARCH_REQUEST;
    }

    /**
     * 将对象序列化为Json字符串。
     *
     * @param object 将对象序列化为Json字符串
     * @return json字符串
     */
    public static String toJson(final Object object) {
        // A null object gives the text "null", while a JsonIOException gives an empty string.
        try {
            return GSON.toJson(object);
        } catch (final JsonIOException exception) {
            Logger.w(TAG, "toJson exception:" + exception.getMessage());
            return "";
        }
    }
}
