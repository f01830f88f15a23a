package app.db.entity

/**
 * 文件转换数据类
 */
data class PreviewDataEntity(
    var id: Long,
    /**
     * FilePath
     */
    var filePath: String,
    /**
     * task_id
     */
    var taskId: String? = null,
    /**
     * 文件转换任务状态
     */
    var status: Int = 0,
    /**
     * 错误码
     */
    var errorCode: Int = 0,
    /**
     * 文件上传进度
     */
    var uploadProgress: Int = 0,
    /**
     * 文件转换进度
     */
    var convertProgress: Int = 0,
    /**
     * 文件解析后的url
     */
    var convertUrl: String? = null,
    /**
     * 文件解析后的 Json 映射
     */
    var convertMap: String? = null,
    /**
     * 文件完成解析的时间
     */
    var convertedTime: Long? = null,
    /**
     * 文件下载进度
     */
    var downloadProgress: Int = 0,
    /**
     * 文件下载路径
     */
    var savePath: String? = null,
    /**
     * 文件md5
     */
    var fileMd5: String? = null,
    /**
     * 备用字段
     */
    var temp2: String? = null
)
