/*
 * Describes one folder to delete. The list type defaults to "folder", and the share key and origin
 * folder ID default to empty strings. All four values go through the Parcel as strings in
 * declaration order, and BatchDeleteRequest reads them back inline after its file entries.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeleteFolderRequest(
    @SerializedName("folderID")
    private var folderId: String,
    @SerializedName("listType")
    private var listType: String = "folder",
    //共享密钥
    @SerializedName("shareKey")
    private var shareKey: String = "",
    @SerializedName("originFolderId")
    private var originFolderId: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(folderId)
        out.writeString(listType)
        out.writeString(shareKey)
        out.writeString(originFolderId)
    }

    companion object CREATOR : Parcelable.Creator<DeleteFolderRequest> {
        override fun createFromParcel(`in`: Parcel): DeleteFolderRequest {
            // The constructor defaults do not apply here, because every field is read explicitly.
            // Any null string throws.
            return DeleteFolderRequest(`in`.readString()!!,`in`.readString()!!,`in`.readString()!!,`in`.readString()!!)
        }

        override fun newArray(size: Int): Array<DeleteFolderRequest?> {
            return arrayOfNulls(size)
        }
    }

}
