/*
 * Gson-mapped page of file-list results carrying the items, page number, total count and the
 * directory the listing came from.
 */
package album

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FileListData<T>(
    @Expose
    @SerializedName("result")
    val result: List<T>?,

    @Expose
    @SerializedName("pageNo")
    val pageNo: Int,

    @Expose
    @SerializedName("total")
    val total: Int,

    //当前位于哪个目录
    @Expose
    @SerializedName("currentPath")
    val currentPath: String?



)
