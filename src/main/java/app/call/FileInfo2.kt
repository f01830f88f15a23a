/*
 * A file entry holding a display name, a data path and a recycle id, with value equality over
 * those three fields; it extends BaseFileBean and seeds that bean's path from data once, at
 * construction.
 */
package app.call

import app.base.BaseFileBean

class FileInfo2(
    var displayName2: String? = null,
    override var data: String? = null,
    var recycleId: String? = null,
) : BaseFileBean() {

    init {
        // path is copied from data only at construction; assigning data later leaves path
        // unchanged.
        path = data
    }

    /**
     * Only displayName2, data and recycleId are compared, so path and any other inherited fields
     * play no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileInfo2) return false

        if (displayName2 != other.displayName2) return false
        if (data != other.data) return false
        if (recycleId != other.recycleId) return false

        return true
    }

    /**
     * Combines the same three fields as equals with the usual 31 multiplier, treating null as 0,
     * so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = displayName2?.hashCode() ?: 0
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (recycleId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FileInfo(displayName=$displayName2, data=$data, recycleId=$recycleId)"
    }
}
