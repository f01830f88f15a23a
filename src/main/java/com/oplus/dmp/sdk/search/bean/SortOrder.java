package com.oplus.dmp.sdk.search.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 排序方式
 *
 */
@Keep
public enum SortOrder {

    /**
     * 降序
     */
    @SerializedName("desc")
    DESC,

    /**
     * 升序
     */
    @SerializedName("asc")
    ASC
}
