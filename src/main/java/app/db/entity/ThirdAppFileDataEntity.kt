package app.db.entity

/**
 * 第三方应用
 */
data class ThirdAppFileDataEntity(
    /**
     * 记录ID
     */
    var id: Int? = null,

    /**
     * 发送文件的文件名称
     */
    var fileName: String,

    /**
     * 发送文件大小
     */
    var fileSize:Long? = 0L,
    /**
     * 发送文件的uid,传递过来的值
     */
    var uid: String? = null,
    /**
     * 根据app继承的"应用"匹配到的应用包名
     */
    var detectedPackage: String,
    /**
     * 根据app继承的"应用"匹配到的应用版本号
     */
    var detectedPackageVersion: String?,
    /**
     * 来源类型
     */
    var sourceType: Int,
    /**
     * 来源应用名称
     */
    var sourceName: String,
    /**
     * 来源应用Activity
     */
    var sourceActivity: String,
    /**
     * 预览页面Activity名称
     */
    var previewActivity: String,
    /**
     * 文件发送时间
     */
    var fileSendTime: Long? = null,
    /**
     * 文件被识别的时间
     */
    var detectTime: Long,
    /**
     * 应用继承自己的标注
     */
    var metaData: String,
    /**
     * 指定该条数据的唯一校验码
     */
    var indexCheckSum: Long,
    /**
     * 文件的唯一标识
     */
    var identification:String? = null,
    /**
     * 数据解析版本
     */
    var parseVersion: Int
)
