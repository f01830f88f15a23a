/*
 * Generic Gson response envelope holding a code, a message and a payload, with equality based on
 * all three fields.
 */
package app.model

import com.google.gson.annotations.SerializedName

class BaseResponse<R>(
    @SerializedName("code")
    var code: Int = -1,
    @SerializedName("msg")
    var msg: String? = null,
    @SerializedName("data")
    var data: R? = null
) {
    fun setCodeAndMsg(code: Int, msg: String?) {
        this.code = code
        this.msg = msg
    }

    /**
     * Any code other than 0 makes this true, including the default -1 of a response whose code was
     * never set.
     */
    val hasCode: Boolean
        get() = code != 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseResponse<*>) return false

        if (code != other.code) return false
        if (msg != other.msg) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the three fields with the 31 multiplier, and null fields count as 0, consistent
        // with equals.
        var result = code.hashCode()
        result = 31 * result + (msg?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BaseResponse(code=$code, msg=$msg, data=$data)"
    }
}
