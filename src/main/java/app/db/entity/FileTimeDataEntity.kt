/*
 * Room entity for the file_time_data table, keyed by file path, recording when a file was opened
 * and when the system created it, plus five spare nullable text columns. The filePath index is not
 * unique, so the table does not stop several rows for one path.
 */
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
data class FileTimeDataEntity(
    /**
     * 自增长主键,服务标识
     */
    @PrimaryKey(autoGenerate = true)
    var idValue: Long?,

    /**
     * 外部文件储存路径
     */
    @ColumnInfo(name = "filePath")
    var filePathValue: String,

    /**
     * 打开文件时间
     */
    @ColumnInfo(name = "selroNor")
    var selroNorValue: Long = 0,

    /**
     * 系统创建文件时间
     */
    @ColumnInfo(name = "fileCreateTime")
    var fileCreateTimeValue: Long = 0,

    /*--------附加字段---------*/
    @ColumnInfo(name = "temp1")
    var temp1Value: String? = null,
    @ColumnInfo(name = "temp2")
    var temp2Value: String? = null,
    @ColumnInfo(name = "temp3")
    var temp3Value: String? = null,
    @ColumnInfo(name = "temp4")
    var temp4Value: String? = null,
    @ColumnInfo(name = "temp5")
    var temp5Value: String? = null
)
