/*
 * Bundles a batch type with lists of file and folder delete requests for JSON and Parcel transfer.
 * Each list is parcelled as a count followed by its elements. Each element is written by its own
 * writeToParcel and read back by its own CREATOR, so the element classes' field orders must match
 * on both sides.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BatchDeleteRequest(
    /**
     * 批量删除类型
     */
    @SerializedName("batchType")
    private var batchType: String,
    /**
     * 待删除的文件组
     */
    @SerializedName("deleteFileRequests")
    private val deleteFileRequests: List<DeleteFileRequest>,
    /**
     * 待删除的文件夹组
     */
    @SerializedName("deleteFolderRequests")
    private var deleteFolderRequests: List<DeleteFolderRequest>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(batchType)
        // The count comes before the elements so createFromParcel knows how many entries to read.
        // For example, two files write 2, then each file's three strings.
        out.writeInt(deleteFileRequests.size)
        deleteFileRequests.forEach {
            it.writeToParcel(out,flags)
        }
        out.writeInt(deleteFolderRequests.size)
        deleteFolderRequests.forEach {
            it.writeToParcel(out,flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<BatchDeleteRequest> {
        override fun createFromParcel(`in`: Parcel): BatchDeleteRequest {
            val batchType = `in`.readString()!!
            val deleteFileRequests = mutableListOf<DeleteFileRequest>()
            // len is reused for the folder list. The two count-and-read loops must run in the same
            // order as the writes, files before folders, or the folder count would be read from
            // file data.
            var len = `in`.readInt()
            for (i in 0 until len){
                deleteFileRequests.add(DeleteFileRequest.createFromParcel(`in`))
            }

            val deleteFolderRequests = mutableListOf<DeleteFolderRequest>()
            len = `in`.readInt()
            for (i in 0 until len){
                deleteFolderRequests.add(DeleteFolderRequest.createFromParcel(`in`))
            }

            return BatchDeleteRequest(batchType,deleteFileRequests,deleteFolderRequests)
        }

        override fun newArray(size: Int): Array<BatchDeleteRequest?> {
            return arrayOfNulls(size)
        }
    }

}
