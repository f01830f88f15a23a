package app.db.entity

import androidx.room.PrimaryKey

data class FileLabelEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long,
    var name: String,
    /**访问量*/
    var viewCount: Int,
    var useCount: Int,
    /**置顶时间戳：0为未置顶*/
    var pinTimeStamp: Long,
    /**最近访问时间*/
    var lastUsedTime: Long,
    var temp1: String? = null, var temp2: String? = null
) {
    /**
     * Any nonzero pinTimeStamp, even a negative one, counts as pinned.
     */
    val isPinned: Boolean
        get() = pinTimeStamp != 0L
}
