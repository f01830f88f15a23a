/*
 * Describes one document entry mapped from JSON through the SerializedName keys, and lets it pass
 * between Android components as a Parcelable. writeToParcel and ItemCreator.createFromParcel must
 * walk the sixteen properties in the same order. The companion's two helpers turn a document type
 * string into a canonical name or a file extension.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Every property has a default, so Kotlin callers may pass only what they have. The timestamps
 * default to -1 and isOwner defaults to true.
 */
data class DocumentListItem(
    @SerializedName("ID") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("state") val state: String = "",
    @SerializedName("fileSource") val fileSource: String = "",
    @SerializedName("isCreator") val isCreator: Boolean = false,
    @SerializedName("createTime") val createTime: Int = -1,
    @SerializedName("creatorName") val creatorName: String? = null,
    @SerializedName("isOwner") val isOwner: Boolean = true,
    @SerializedName("ownerName") val ownerName: String? = null,
    @SerializedName("lastModifyTime") val lastModifyTime: Int = -1,
    @SerializedName("lastBrowseTime") val lastBrowseTime: Int = -1,
    @SerializedName("starred") val starred: Boolean = false,
    @SerializedName("pinned") val pinned: Boolean = false,
    @SerializedName("isCollaborated") val isCollaborated: Boolean = false
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Properties are written in declaration order. Booleans go out as the ints 1 or 0, and the two
     * nullable names go through writeString, which accepts null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(type)
        out.writeString(url)
        out.writeString(state)
        out.writeString(fileSource)
        out.writeInt(if(isCreator) 1 else 0)
        out.writeInt(createTime)
        out.writeString(creatorName)
        out.writeInt(if(isOwner) 1 else 0)
        out.writeString(ownerName)
        out.writeInt(lastModifyTime)
        out.writeInt(lastBrowseTime)
        out.writeInt(if(starred) 1 else 0)
        out.writeInt(if(pinned) 1 else 0)
        out.writeInt(if(isCollaborated) 1 else 0)
    }

    class  ItemCreator : Parcelable.Creator<DocumentListItem> {
        /**
         * Reads in exactly the order writeToParcel wrote, so adding or moving a property means
         * changing both methods. The first six strings are asserted non-null, while creatorName
         * and ownerName stay nullable. Any nonzero int reads back as true.
         */
        override fun createFromParcel(parcel: Parcel): DocumentListItem {
            return DocumentListItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DocumentListItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable mechanism
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentListItem> = ItemCreator()

        /**
         * Matching is case-insensitive under the root locale, so "Sheet" gives "sheet". Any type
         * other than the four known ones gives null.
         */
        fun normalizeType(type: String): String? {
            return when (type.lowercase(Locale.ROOT)) {
                "doc".lowercase(Locale.ROOT) -> "doc"
                "sheet".lowercase(Locale.ROOT) -> "sheet"
                "slide".lowercase(Locale.ROOT) -> "slide"
                "pdf".lowercase(Locale.ROOT) -> "pdf"
                else -> null
            }
        }

        /**
         * Uses the same matching as normalizeType but returns an extension. For example, "DOC"
         * gives "docx", "slide" gives "pptx", and an unknown type gives null.
         */
        fun getFileExtension(type: String): String? {
            return when (type.lowercase(Locale.ROOT)) {
                "doc".lowercase(Locale.ROOT) -> "docx"
                "sheet".lowercase(Locale.ROOT) -> "xlsx"
                "slide".lowercase(Locale.ROOT) -> "pptx"
                "pdf".lowercase(Locale.ROOT) -> "pdf"
                else -> null
            }
        }
    }
}
