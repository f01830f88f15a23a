/*
 * Gson-mapped page of category results: the items, page number, total count, and whether the items
 * are grouped album sets.
 */
package album

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CategoryListData<T>(
    @Expose
    @SerializedName("result")
    val result: List<T>?,

    @Expose
    @SerializedName("pageNo")
    val pageNo: Int,

    @Expose
    @SerializedName("total")
    val total: Int,

    //是否是分组之后的文件
    @Expose
    @SerializedName("isAlbumSet")
    val isAlbumSet: Boolean

)
