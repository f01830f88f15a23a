/*
 * Holds one recent-file record. Because data-class behaviour rests on mId alone, copy() also goes
 * through the one-argument constructor, so a copy keeps only mId and leaves path, name and every
 * other body property null.
 */
package app.db.entity

/**
 * 最近文件记录
 */
data class RecentFilesEntity(
    /**
     * 记录ID
     */
    var mId: Long? = 0
) {
    /**
     * 文件的完整路径名
     */
    var absolutePath: String? = null

    /**
     * 文件名称
     */
    var name: String? = null

    /**
     * 文件MD5
     */
    var md5: String? = null

    /**
     * 文件类型
     */
    var type: String? = null

    /**
     * 文件大小
     */
    var size: Long? = null

    /**
     * 文件扩展名
     */
    var extension: String? = null

    /**
     * 时间戳
     */
    var modifiedTime: Long? = null

    /**
     * 标志位
     */
    var flags: Int? = null

    /**
     * 备注说明
     */
    var note: String? = null

    // 只有 mId 参与 equals/hashCode/toString，其余字段在此构造器中赋值
    constructor(
        mId: Long?,
        absolutePath: String,
        name: String?,
        md5: String?,
        type: String?,
        size: Long?,
        extension: String?,
        modifiedTime: Long?,
        flags: Int,
        note: String?
    ) : this(mId) {
        // absolutePath arrives non-null here, but the property stays nullable because the
        // one-argument constructor leaves it null.
        this.absolutePath = absolutePath
        this.name = name
        this.md5 = md5
        this.type = type
        this.size = size
        this.extension = extension
        this.modifiedTime = modifiedTime
        // flags is taken as a non-null Int, so records built through this constructor never hold
        // null flags.
        this.flags = flags
        this.note = note
    }
}
