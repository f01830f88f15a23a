/*
 * Gson-mapped response envelope pairing a numeric result code and its description with a payload
 * of any type.
 */
package album

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseData<T>(
    @Expose
    @SerializedName("code")
    val code: Int,

    @Expose
    @SerializedName("data")
    val data: T,

    @Expose
    @SerializedName("description")
    val description: String
)
