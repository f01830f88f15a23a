package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * This table has no indices, so lookups by labelId or filePath scan every row.
 */
@Entity(
    tableName = "file_label_mapping_recycle"// 存放标签文件关联表
)
data class FileLabelMappingRecycleEntity(// 存放标签文件关联表
    /**
     * 自增长主键,服务标识
     */
    @PrimaryKey
    var id: Long,// 服务标识
    /**
     * app 自定义标签id
     */
    @ColumnInfo(name = "labelId")
    var labelId: Long,// app 自定义标签id
    /**
     * 外部文件储存路径
     */
    @ColumnInfo(name = "filePath")
    var filePath: String,// 外部文件储存路径
    /**
     * 类型:链接类型/图片类型
     */
    @ColumnInfo(name = "localType")
    var localType: Int,// 类型:链接类型/图片类型
    /**
     * 文件 mimeType
     */
    @ColumnInfo(name = "mimeType")
    var mimeType: String,// 文件类型
    /**
     * 音乐时长
     */
    @ColumnInfo(name = "duration")
    var duration: Long,// 音乐时长
    /**
     * 添加时间
     */
    @ColumnInfo(name = "timestamp")
    var timestamp: Long,// 添加时间

    /**
     * 删除之后文件存储路径
     */
    @ColumnInfo(name = "deleteFilePath")
    var deleteFilePath: String,// 删除之后文件储存路径
    /**
     * 是否可见
     */
    @ColumnInfo(name = "visible")
    var visible: Int = 0,// 是否可见 0/不可见 1/可见
    /*--------附加字段---------*/
    @ColumnInfo(name = "temp1")
    var temp1: String? = null,// 零时字段
    @ColumnInfo(name = "temp2")
    var temp2: String? = null// 零时字段
) {
}
