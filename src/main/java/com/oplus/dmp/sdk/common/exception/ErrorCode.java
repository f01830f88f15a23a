package com.oplus.dmp.sdk.common.exception;

/**
 * 错误码
 */
public class ErrorCode {

    // 未知异常，用于没有分类cmn前缀的异常的收口
    public static final int UNKNOWN_EXCEPTION = 1;

    // 字典文件路径为空
    public static final int FILE_PATH_OF_DICT_IS_EMPTY = 2;

    // 创建抽象字典文件读取器时，字典数据为空
    public static final int CREATE_ABSTRACT_DICT_FILE_READER_DATA_IS_EMPTY = 3;

    // 创建抽象字典文件读取器时，文件读取器为空
    public static final int CREATE_ABSTRACT_DICT_FILE_READER_FILE_READER_IS_EMPTY = 4;

    // 创建的TermDicFileReader的环境对象为空
    public static final int CREATE_TERM_DICT_FILE_READER_CONTEXT_IS_EMPTY = 5;

    // 输入超过字符串最大长度
    public static final int INPUT_STRING_MORE_THAN_MAX_LENGTH = 6;

    // 创建的字典名为空
    public static final int DICT_NAME_IS_EMPTY = 7;

    // 创建的字典完整路径为空
    public static final int DICT_FULL_FILE_PATH_IS_EMPTY = 8;

    // 创建抽象字典缓存控制工厂时，工厂为空
    public static final int CREATE_ABSTRACT_CACHE_CONTROL_FACTORY_IS_EMPTY = 9;

    // 创建抽象抽象数据缓存控制时，环境对象为空
    public static final int CREATE_ABSTRACT_CACHE_CONTROL_CONTEXT_IS_EMPTY = 10;

    // 创建OneFileCacheControl时，字典配置为空
    public static final int CREATE_ONE_FILE_CACHE_CONTROL_DICT_CONFIG_IS_EMPTY = 11;

    // 创建MoreFileDataStructureCacheControl时，字典配置列表为空
    public static final int CREATE_MORE_FILE_CACHE_CONTROL_DICT_CONFIGS_IS_EMPTY = 12;

    // 获取外部数据目录失败
    public static final int GET_EXTERNAL_DIR_IS_EMPTY = 13;

    // 获取外部数据路径失败
    public static final int GET_EXTERNAL_DIR_ABSOLUTE_PATH_IS_EMPTY = 14;

    // 搜索语句为空
    public static final int SEARCH_EXPR_IS_EMPTY = 15;

    // 任务ID为空
    public static final int TASK_ID_IS_EMPTY = 16;

    // keyword为空
    public static final int KEYWORD_IS_EMPTY = 17;

    // 匹配规则为空
    public static final int MATCH_PATTERN_IS_NULL = 18;

    // 关联字段名为空
    public static final int RELATION_FIELD_NAME_IS_NULL = 19;
}
