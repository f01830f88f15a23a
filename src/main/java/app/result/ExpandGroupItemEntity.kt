package app.result

class ExpandGroupItemEntity : BaseRecentEntity() {
    var group: RecentGroupEntity? = null
    private val children: MutableList<RecentFileEntity> = ArrayList<RecentFileEntity>()
    val isChildListEmpty: Boolean
        get() = this.children.isEmpty()

    fun getChildren(): MutableList<RecentFileEntity> {
        return this.children
    }

    /**
     * The list is copied, so later changes to childList do not reach this entity. Passing this
     * entity's own list clears it before the copy and leaves it empty. Null entries are left out.
     */
    fun setChildren(childList: List<RecentFileEntity?>) {
        this.children.clear()
        childList.forEach { if (it != null) this.children.add(it) }
    }

    //重写equals，让指针和引用不参与比较。
    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (javaClass != other?.javaClass) return false
        val that = other as ExpandGroupItemEntity
        return this@ExpandGroupItemEntity.group == that.group
    }
}
