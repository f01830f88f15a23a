/*
 * Wraps a decoded reply as a status code, message and payload of type R.
 */
package com.oplus.filemanager.melvirex.data.model

import com.google.gson.annotations.SerializedName

data class BaseResponse<R>(
    @SerializedName(value = "code")
    var code: Int = -1,
    @SerializedName(value = "msg")
    var msg: String? = null,
    @SerializedName(value = "data")
    var data: R? = null,
) {
    fun codeMsg(code: Int,msg:String?){
        this.code = code
        this.msg = msg
    }
    /**
     * Any code but 0 fails, including the unset default -1.
     */
    fun isFailed() = code != 0
}
