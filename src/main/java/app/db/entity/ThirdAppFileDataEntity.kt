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
    var mFileName: String,

    /**
     * 发送文件大小
     */
    var mFileSize:Long? = 0L,
    /**
     * 发送文件的uid,传递过来的值
     */
    var mUid: String? = null,
    /**
     * 根据app继承的"应用"匹配到的应用包名
     */
    var mDectPackage: String,
    /**
     * 根据app继承的"应用"匹配到的应用版本号
     */
    var mDectPackageVersion: String?,
    /**
     * 来源类型
     */
    var mSourceType: Int,
    /**
     * 来源应用名称
     */
    var mSourceName: String,
    /**
     * 来源应用Activity
     */
    var mSourceActivity: String,
    /**
     * 预览页面Activity名称
     */
    var mPreviewActivity: String,
    /**
     * 文件发送时间
     */
    var mFileSendTime: Long? = null,
    /**
     * 文件被识别的时间
     */
    var mDetectTime: Long,
    /**
     * 应用继承自己的标注
     */
    var mMetaData: String,
    /**
     * 指定该条数据的唯一校验码
     */
    var mIndexCheckSum: Long,
    /**
     * 文件的唯一标识
     */
    var mIndentification:String? = null,
    /**
     * 数据解析版本
     */
    var mParseVersion: Int
)
