/*
 * Represents an entry of a recycle listing, either bound from a cursor whose columns follow the
 * projection order or built from a path with its label, view type and type number. Binding reads
 * the recycle columns and builds the item URI from the row id. It then uses a PathFileWrapper over
 * the recycle path to fill a missing size and time and to choose the local type and MIME type.
 */
package data

import android.database.Cursor
import android.net.Uri
import android.webkit.MimeTypeMap
import app.base.BaseCursorItem
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import java.util.Locale

open class RecycleFileWrapper : BaseCursorItem {

    companion object {
        val projection = arrayOf(
                "recycle_path",
                "_display_name",
                "recycle_date",
                "_size",
                "origin_path",
                "media_type",
                "mime_type",
                "is_drm",
                "_id",
                "date_modified",
        )
    }

    var idText: String? = null

    var recyclePath: String? = null

    var recycleDate: Long = 0

    var recycleMediaType: Int = 0

    var isDrm: Boolean? = false

    var originPath: String? = null

    // The base constructor binds before this class's initializers reset what it read: bind again.
    constructor(cursor: Cursor, uri: Uri?) : super(cursor, uri) {
        bindCursor(cursor, uri)
    }

    constructor(
            path: String, fileWrapperLabel: Int, fileWrapperViewType: Int, fileWrapperTypeNum: Int
    ) : super() {
        this.path = path
        this.originPath = path
        this.fileWrapperLabel = fileWrapperLabel
        this.fileWrapperViewType = fileWrapperViewType
        this.fileWrapperTypeNum = fileWrapperTypeNum
    }

    override fun bindCursor(cursor: Cursor, uri: Uri?) {
        // The indexes match projection positions, such as 8 for _id, 0 for recycle_path and 9 for
        // date_modified, so reordering the projection breaks every read here.
        this.id = cursor.getInt(8);
        this.idText = cursor.getString(8)
        this.path = cursor.getString(0)
        this.displayName = cursor.getString(1)
        this.size = cursor.getLong(3)
        // Seconds are scaled to milliseconds, so 5 becomes 5000.
        this.dateModified = cursor.getLong(9)*1000
        this.mimeType = cursor.getString(6)
        this.recyclePath = cursor.getString(0)
        this.recycleDate = cursor.getLong(2)
        this.originPath = cursor.getString(4)
        this.recycleMediaType = cursor.getInt(5)
        // Only the value 1 counts as DRM; any other number gives false.
        this.isDrm = cursor.getInt(7) == 1
        this.uri = uri?.buildUpon()?.appendPath(this.id.toString())?.build()


        if(this.path != null){
            val pathFileWrapper = PathFileWrapper(this.path!!)
            // A size of zero or less takes both size and time from the file through
            // PathFileWrapper's lazy attribute load.
            if(this.size <= 0L){
                this.size = pathFileWrapper.size
                this.dateModified = pathFileWrapper.dateModified
            }
            this.localType = if (pathFileWrapper.isSelected){
                2
            }else{
                FileTypeHelper.getTypeByExtension(
                        FileTypeUtils.getFileExtension(this.displayName)
                ) ?: 1
            }

            //设置在媒体库文件对应的mime类型
            this.mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    FileTypeUtils.getFileExtension(this.displayName)?.lowercase(Locale.US)
            )
        }
    }
}
