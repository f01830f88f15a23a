/*
 * Holds the constants shared by requests and responses of the index interface: argument key names,
 * method names, error codes and their messages, config field keys and limits, index state strings,
 * and info keys. getErrorMessage is the only logic in the class; it maps an error code to its
 * message text. The codes fall into ranges: 0 to 5 are general results, -1 and -2 are unknown and
 * oversize, 1000s are config errors, 2000s are clear errors, and 3000s are indexing errors.
 */
package com.oplus.dmp.sdk.index;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IndexProtocol {

    /**
     * The value stored under this key is one of the METHOD_* names below.
     */
    public static final String ARG_METHOD = "method";
    public static final String ARG_RESOURCE = "resource";

    public static final String METHOD_GET_API_VERSION = "getApiVersion";
    public static final String METHOD_ADD = "add";
    public static final String METHOD_UPDATE = "update";
    public static final String METHOD_DELETE = "delete";
    public static final String METHOD_GET_DOCUMENTS = "getDocuments";
    public static final String METHOD_CLEAR = "clear";
    public static final String METHOD_REARRANGE = "rearrange";
    public static final String METHOD_GET_CONFIG = "getConfig";
    public static final String METHOD_SET_CONFIG = "setConfig";
    public static final String METHOD_GET_INFO = "getInfo";
    public static final String METHOD_DAILY_TASK = "dailyTask";
    public static final String METHOD_GET_INDEX_STATE = "getIndexState";
    public static final String METHOD_ON_CHANGED = "onChanged";

    /**
     * ARG_INDEX_STATE_DATA, ARG_DATA, ARG_INDEX_CONFIG_DATA and ARG_INDEX_INFO_DATA all equal
     * "data", so they name the same key, and writing two of them into one map overwrites the
     * first.
     */
    public static final String ARG_INDEX_STATE_DATA = "data";
    public static final String ARG_CLEAR_INDEX_STATE = "indexState";

    public static final String ARG_DATA = "data";
    public static final String ARG_ERROR_CODE = "errorCode";
    public static final String ARG_ERROR_MSG = "errorMessage";

    /**
     * A value of 0 is the only success code; every other value reports a failure.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_UNSUPPORTED_REQUEST = 1;
    public static final int ERROR_CODE_COMMUNICATION_FAILED = 2;
    public static final int ERROR_CODE_RW_INDEX_ERROR = 3;
    public static final int ERROR_CODE_JSON_ERROR = 4;
    public static final int ERROR_CODE_FORBID_ACCESS = 5;
    public static final int ERROR_CODE_BUNDLE_OVERSIZE = -2; // 传输的Bundle超过限制
    public static final int ERROR_CODE_UNKNOWN = -1;

    /**
     * Codes 1000 to 1004 cover the config steps of permission, parsing, applying, saving and
     * recreating.
     */
    public static final int ERROR_CODE_CONFIG_NOT_ALLOWED = 1000;
    public static final int ERROR_CODE_CONFIG_PARSE_FAILED = 1001;
    public static final int ERROR_CODE_CONFIG_APPLY_FAILED = 1002;
    public static final int ERROR_CODE_CONFIG_SAVE_FAILED = 1003;
    public static final int ERROR_CODE_CONFIG_RECREATE_FAILED = 1004;

    public static final int ERROR_CODE_INDEX_DATA_WRONG = 3000;
    public static final int ERROR_CODE_INDEX_DATABASE_OPERATION_FAILED = 3001;
    public static final int ERROR_CODE_INDEX_DATA_EXCEEDS_LIMIT = 3002; // 索引文档数量超过限制
    public static final int ERROR_CODE_INDEX_DATA_NULL_VALUE = 3003;    // 索引数据有空值

    public static final int ERROR_CODE_CLEAR_DB_FAILED = 2000; // 清除数据库失败
    public static final int ERROR_CODE_CLEAR_CONFIG_FAILED = 2001; // 清除配置文件失败

    public static final String ERROR_MSG_SUCCESS = "Success";
    public static final String ERROR_MSG_UNSUPPORTED_REQUEST = "Unsupported request";
    public static final String ERROR_MSG_UNKNOWN = "Unknown error";
    public static final String ERROR_MSG_CONFIG_PARSE_FAILED = "Config parse failed";
    public static final String ERROR_MSG_CONFIG_APPLY_FAILED = "Config apply failed";
    public static final String ERROR_MSG_CONFIG_SAVE_FAILED = "Config save failed";
    public static final String ERROR_MSG_INDEX_DATA_WRONG = "Indexing failed, data is wrong or empty";
    public static final String ERROR_MSG_INDEX_DATABASE_OPERATION_FAILED =
            "Indexing failed, database operation error";
    public static final String ERROR_MSG_INDEX_DATA_EXCEEDS_LIMIT =
            "Indexing failed, the number of documents exceeds the maximum limit";

    /**
     * Only codes with a matching ERROR_MSG_* constant get their own text. Every other code falls
     * to "Unknown error", including 2 to 5, -2, 1000, 1004, 2000, 2001 and 3003. For example, 3002
     * returns the document-limit message and 2000 returns "Unknown error".
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_CODE_SUCCESS:
                return ERROR_MSG_SUCCESS;
            case ERROR_CODE_UNSUPPORTED_REQUEST:
                return ERROR_MSG_UNSUPPORTED_REQUEST;
            case ERROR_CODE_CONFIG_PARSE_FAILED:
                return ERROR_MSG_CONFIG_PARSE_FAILED;
            case ERROR_CODE_CONFIG_APPLY_FAILED:
                return ERROR_MSG_CONFIG_APPLY_FAILED;
            case ERROR_CODE_CONFIG_SAVE_FAILED:
                return ERROR_MSG_CONFIG_SAVE_FAILED;
            case ERROR_CODE_INDEX_DATA_WRONG:
                return ERROR_MSG_INDEX_DATA_WRONG;
            case ERROR_CODE_INDEX_DATABASE_OPERATION_FAILED:
                return ERROR_MSG_INDEX_DATABASE_OPERATION_FAILED;
            case ERROR_CODE_INDEX_DATA_EXCEEDS_LIMIT:
                return ERROR_MSG_INDEX_DATA_EXCEEDS_LIMIT;
            // The explicit -1 case shares the default branch, so it returns the same text as any
            // unlisted code.
            case ERROR_CODE_UNKNOWN:
            default:
                return ERROR_MSG_UNKNOWN;
        }
    }

    /**
     * DOC_IDENTIFICATION and CONFIG_IDENTIFICATION are both "identification", DOC_CHECKSUM and
     * CONFIG_CHECKSUM are both "checksum", and CONFIG_VERSION and INFO_VERSION are both "version".
     */
    public static final String DOC_IDENTIFICATION = "identification";
    public static final String DOC_CHECKSUM = "checksum";
    public static final String ARG_INDEX_CONFIG_DATA = "data";
    public static final String ARG_INDEX_INFO_DATA = "data";
    public static final String CONFIG_TYPE = "type";
    public static final String CONFIG_STORE_DOC_VAL = "storeDocValue";
    public static final String CONFIG_VERSION = "version";
    public static final String CONFIG_FIELDS = "fields";
    public static final String CONFIG_NAME = "name";
    public static final String CONFIG_DISPLAY = "display";
    public static final String CONFIG_NULLABLE = "nullable";
    public static final String CONFIG_MAX_DOC_CNT = "maxDocumentCount";
    public static final String CONFIG_MAX_POS_CNT = "maxPositionCount";
    public static final String CONFIG_MAX_STORAGE = "maxStorageSize";
    public static final String CONFIG_IDENTIFICATION = "identification";
    public static final String CONFIG_TOKENIZERS = "tokenizers";
    public static final String CONFIG_PARSERS = "parsers";
    public static final String CONFIG_STORED = "stored";
    public static final String CONFIG_STRUCTURE_VERSION = "structureVersion";  // 数据结构版本号
    public static final String CONFIG_CHECKSUM = "checksum";

    public static final String CONFIG_DFT_VAL = "defaultValue";
    public static final int CONFIG_VAL_MAX_FIELD_CNT = 100; // 字段数量最大值
    /**
     * A document count may go up to 1,000,000, and CONFIG_VAL_DEFAULT_DOC_CNT supplies 200,000 as
     * the default value.
     */
    public static final int CONFIG_VAL_MAX_DOC_CNT = 1000000; // 文档数量最大值
    public static final int CONFIG_VAL_DEFAULT_DOC_CNT = 200000; // 默认的文档数量
    /**
     * Position counts range from the default of 0 up to 5.
     */
    public static final int CONFIG_VAL_MAX_POS_CNT = 5; // 位置数量最大值
    public static final int CONFIG_VAL_DEFAULT_POS_CNT = 0; // 默认的位置数量
    /**
     * Ratios apply to total storage: with 100 GB in total, the maximum per index is 1 GB (0.01)
     * and the default is 100 MB (0.001).
     */
    public static final float CONFIG_VAL_MAX_STORAGE_RATIO = 0.01f; // 单个索引的存储大小占总存储大小的最大比率
    public static final float CONFIG_VAL_DEFAULT_STORAGE_RATIO = 0.001f; // 默认的单个索引的存储大小占总存储大小的比率
    /**
     * The "dmp" prefix is set apart for database default fields, alongside the names listed in
     * CONFIG_RESERVED_FIELDS.
     */
    public static final String CONFIG_RESERVED_FIELD_PREFIX = "dmp"; // 数据库默认字段前缀
    public static final int CONFIG_STRUCTURE_V1 = 1; // 数据结构版本号

    // 数据库默认字段，索引配置字段名称中不能与之重复
    public static final List<String> CONFIG_RESERVED_FIELDS = Collections.unmodifiableList(
            Arrays.asList("docID", "valid", "highlihtType", "highlight"));

    public static final String DOC_NULL_POSITIONS_SUFFIX = "_null";

    /**
     * Index states are strings rather than codes, so callers must compare them with equals, not
     * ==.
     */
    public static final String INDEX_STATE_OUT_OF_SERVICE = "OUT_OF_SERVICE"; // 停服
    public static final String INDEX_STATE_NO_PERMISSION = "NO_PERMISSION"; // 无操作权限
    public static final String INDEX_STATE_BLOCKED = "BLOCKED"; // 索引被阻塞
    public static final String INDEX_STATE_NOT_SUPPORTED = "NOT_SUPPORTED"; // 不支持的操作
    public static final String INDEX_STATE_OK = "OK";
    public static final String INDEX_STATE_CLIENT_NOT_MATCH_INDEX = "CLIENT_NOT_MATCH"; // 客户端和索引不匹配
    public static final String INDEX_STATE_INDEX_STRUCTURE_CHANGED = "STRUCTURE_CHANGED"; // 索引数据结构已改变
    public static final String INDEX_STATE_INDEX_CORRUPTED = "CORRUPTED"; // 索引被损坏
    public static final String INDEX_STATE_INDEX_NOT_READY = "INDEX_NOT_READY"; // 索引未就绪

    /**
     * These key names read index information, such as the document and term counts and the size.
     */
    public static final String INFO_VERSION = "version";
    public static final String INFO_SIZE = "size";
    public static final String INFO_CREATE_TIME = "createTime";
    public static final String INFO_DOC_COUNT = "docCount";
    public static final String INFO_INVALID_DOC_COUNT = "invalidDocCount";
    public static final String INFO_WEIGHT_TERM_COUNT = "weightTermCount";
    public static final String INFO_TERM_COUNT = "termCount";

}
