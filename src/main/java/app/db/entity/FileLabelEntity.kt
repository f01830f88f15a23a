package app.db.entity

import androidx.room.PrimaryKey

data class FileLabelEntity(
    @PrimaryKey(autoGenerate = true)
    var entityId: Long,
    var labelName: String,
    /**访问量*/
    var viewTimes: Int,
    var useTimes: Int,
    /**置顶时间戳：0为未置顶*/
    var pinnedAt: Long,
    /**最近访问时间*/
    var lastUsedAt: Long,
    var temp1Value: String? = null, var temp2Value: String? = null
) {
    /**
     * Any nonzero pinnedAt, even a negative one, counts as pinned.
     */
    val isPinned: Boolean
        get() = pinnedAt != 0L

    /** The row id and the label's name under the names the label lists read. */
    fun getId(): Long = entityId

    fun getName(): String = labelName
}
