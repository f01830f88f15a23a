/*
 * Converts between objects and JSON with a new Gson per call. The Safe variants catch any failure,
 * log it and return null or an empty list. fromJson2, toJson2 and toList let Gson's exceptions
 * reach the caller.
 */
package com.velvatra.common.utils

import com.google.gson.Gson

/**
 * Gson工具类
 */
object GsonUtil {
    private const val TAG = "GsonUtil"

    /**
     * 安全地将对象转换为 JSON 字符串。
     *
     * @param any 要转换的任意对象。
     * @return JSON 字符串，若转换失败则返回 null。
     */
    @JvmStatic
    fun toJsonSafe(any: Any?): String? {
        return runCatching {
            val jsonString = Gson().toJson(any)
            FileLogger.debugWithTag(TAG, "toJson:$jsonString")
            jsonString
        }.onFailure {
            FileLogger.errorWithTagAndThrowable(TAG, "toJsonSafeCall: ERROR!", it)
        }.getOrNull()
    }

    @JvmStatic
    fun toListSafe(json: String?, clazz: Class<*>): List<Any> {
        return runCatching {
            // Built from clazz and passed as the target type, so Gson knows which element class to
            // create.
            val listInfoType = ListParameterizedType(clazz)
            val list: List<Any> = Gson().fromJson(json, listInfoType)
            FileLogger.warnWithTag(TAG, "toListSafeCall:$list")
            list
        }.onFailure {
            FileLogger.errorWithTagAndThrowable(TAG, "toListSafeCall: ERROR!", it)
        }.getOrDefault(emptyList())
    }

    /*
     * @Function 将json转为对象
     * @param json json字符串
     * @param cls 类型
     */
    fun <T> fromJson2(json: String?, cls: Class<T>): T {
        // Throws on malformed JSON instead of returning a fallback.
        return Gson().fromJson(json, cls)
    }

    /*
     * @Function 将对象转为json
     */
    fun toJson2(obj: Any?): String {
        return Gson().toJson(obj).also {
            FileLogger.debugWithTag(TAG, "toJson:$it")
        }
    }

    /**
     * Same as toListSafe without the catch, so a parse error propagates.
     */
    fun toList(json: String?, clazz: Class<*>): List<Any> {
        val listInfoType = ListParameterizedType(clazz)
        val list: List<Any> = Gson().fromJson(json, listInfoType)
        FileLogger.warnWithTag(TAG, "toList:$list")
        return list
    }
}
