package app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 最近查询时间表
 */
@Entity(
    tableName = "file_time_data",
    indices = [Index(value = ["filePath"], name = "filePath")]
)
/**
 * A null id lets SQLite assign one on insert. The filePath index is not unique, so several rows
 * may share a path. Time fields left unset are stored as 0.
 */
data class FileTimeDataEntity(
    /**
     * 自增长主键,服务标识
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long?,

    /**
     * 外部文件储存路径
     */
    @ColumnInfo(name = "filePath")
    var filePath: String,

    /**
     * 打开文件时间
     */
    @ColumnInfo(name = "selroNor")
    var selroNor: Long = 0,

    /**
     * 系统创建文件时间
     */
    @ColumnInfo(name = "fileCreateTime")
    var fileCreateTime: Long = 0,

    /*--------附加字段---------*/
    @ColumnInfo(name = "temp1")
    var temp1: String? = null,
    @ColumnInfo(name = "temp2")
    var temp2: String? = null,
    @ColumnInfo(name = "temp3")
    var temp3: String? = null,
    @ColumnInfo(name = "temp4")
    var temp4: String? = null,
    @ColumnInfo(name = "temp5")
    var temp5: String? = null
)
