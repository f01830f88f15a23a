/*
 * Room entity for the file_label_mapping table, where each row links one app label id to one
 * external file path along with its type, mime type, duration, add time and visibility. The
 * indices on labelId and filePath are not unique, so one file can carry many labels and one label
 * many files.
 */
package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 标签文件映射表
 */
@Entity(
    tableName = "file_label_mapping", // 存放标签文件关联表
    indices = [
        Index(value = ["labelId"], name = "label_id"),
        Index(value = ["filePath"], name = "file_path")
    ]
)
/**
 * The id is a non-null Long with autoGenerate, so inserting with 0 lets Room assign a new id. The
 * visible field defaults to 0, which marks the row as hidden unless a value is given.
 */
data class FileLabelMappingEntity(
    /**
     * 自增长主键,服务标识
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long,

    /**
     * app 自定义标签id
     */
    @ColumnInfo(name = "labelId")
    var labelId: Long,

    /**
     * 外部文件储存路径
     */
    @ColumnInfo(name = "filePath")
    var filePath: String,

    /**
     * 类型:链接类型/图片类型
     */
    @ColumnInfo(name = "localType")
    var localType: Int,

    /**
     * 文件 mimeType
     */
    @ColumnInfo(name = "mimeType")
    var mimeType: String,

    /**
     * 音乐时长
     */
    @ColumnInfo(name = "duration")
    var duration: Long,

    /**
     * 添加时间
     */
    @ColumnInfo(name = "timestamp")
    var timestamp: Long,

    /**
     * 是否可见 0/不可见 1/可见
     */
    @ColumnInfo(name = "visible")
    var visible: Int = 0,

    /*--------附加字段---------*/
    @ColumnInfo(name = "temp1")
    var temp1: String? = null,
    @ColumnInfo(name = "temp2")
    var temp2: String? = null
)
