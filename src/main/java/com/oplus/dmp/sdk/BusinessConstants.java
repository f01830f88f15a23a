/*
 * Shared string keys, method names, provider authorities and limits used to talk to the
 * com.oplus.dmp service. SearchManager uses DMP_PACKAGE, the dict provider suffix and the two
 * failed-dict keys.
 */
package com.oplus.dmp.sdk;

import androidx.annotation.Keep;

/**
 * SDK常量
 *
 */
@Keep
public class BusinessConstants {

    /**
     * Package that SearchManager grants URI read and write access to while sharing dictionary
     * files, and revokes it from afterwards.
     */
    public static final String DMP_PACKAGE = "com.oplus.dmp";

    // 业务provider后缀
    public static final String PROVIDER_SUFFIX_RESOURCE = ".search.DataProvider";

    // 字典文件provider后缀
    public static final String PROVIDER_SUFFIX_DICT_FILE = ".custom.DictProvider";

    // 业务所在代码层级
    public static final String SERVICE_MAIN = "main";
    public static final String SERVICE_INDEX = "index";
    public static final String SERVICE_SEARCH = "search";
    public static final String SERVICE_ANALYZE = "analyze";

    // BusinessProvider接口：查询各服务版本号
    public static final String METHOD_CHECK_VERSION = "checkVersion";

    // BusinessProvider接口：建文件索引
    public static final String METHOD_INDEXING = "indexing";

    // SearchProvider接口：远程字典处理
    public static final String METHOD_PROCESS_REMOTE_DICT = "processRemoteDict";

    public static final String PARAM_RESOURCE = "resource";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_ARG = "arg";
    public static final String PARAM_RESULT = "result";
    public static final String PARAM_EXTRAS = "extras";
    public static final String PARAM_VERSIONS = "versions";

    public static final String API_VERSION_KEY = "apiVersion";
    public static final String CALLING_PACKAGE_KEY = "callingPackage";

    /**
     * Bundle keys for the string lists that SearchManager.getFailedUpdateRemoteDict reads from the
     * remote result. Update failures are collected first and copy failures second.
     */
    public static final String FAILED_COPY_DICTS_KEY = "failedCopyDicts";
    public static final String FAILED_UPDATE_DICTS_KEY = "failedUpdateDicts";

    public static final String BUSINESS_PROVIDER_AUTH = "com.oplus.dmp.server";

    public static final String INDEX_PROVIDER_AUTH = "com.oplus.dmp.index";

    public static final String SEARCH_PROVIDER_AUTH = "com.oplus.dmp.search";

    public static final int MAX_RESULT_VALUE = 200000;
}
