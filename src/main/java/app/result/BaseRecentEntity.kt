/*
 * Abstract base for recent-file list rows that adds check, visibility, position, type and flag
 * state to BaseFileBean. Its equals and hashCode build on the parent's versions and add these
 * fields. Subclasses then chain onto these checks in turn, so every level must agree before two
 * rows count as equal.
 */
package app.result

import app.base.BaseFileBean

abstract class BaseRecentEntity : BaseFileBean() {
    var isChecked: Boolean = false
    var count: Int = 0
    var hidden: Boolean = false
    var flags: Int = 0
    var key: String = ""
    var position: Int = 0
    var type: Int = 0
    //重写equals和hashCode，让指针和引用不参与比较
    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        // An exact runtime class match is required, so a group entity and a file entity with equal
        // field values are still not equal.
        if (javaClass != other?.javaClass) return false
        val that: BaseRecentEntity = other as BaseRecentEntity
        return if (this.isChecked != that.isChecked) false
        else if (this.type != that.type) false
        else if (this.hidden != that.hidden) false
        else if (this.position != that.position) false
        else if (this.count != that.count) false
        else flags == that.flags
    }

    override fun hashCode(): Int {
        var result: Int = super.hashCode()
        result = 31 * result + isChecked.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + hidden.hashCode()
        result = 31 * result + position.hashCode()
        return 31 * result + flags.hashCode()
    }

    fun setTypeRaw(type: Int) {
        this.type = type
    }

    companion object {
        const val TYPE_GROUP: Int = 900
    }
}
