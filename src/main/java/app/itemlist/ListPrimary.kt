/*
 * Top-level group of ListSecond or other batches; selection changes fan out to the children, and
 * the group's state, size and timestamp are recomputed from them.
 */
package app.itemlist

import app.base.BaseFileBean

data class ListPrimary(private var mTitle: String, private var mChild: ArrayList<DownloadItemBatch>): DownloadItemBatch {

    private var totalSize = 0L

    private var timeStamp = 0L

    @Volatile
    private var state: Int = 0

    init {
        updateStats()
    }

    override fun getItems(): ArrayList<BaseFileBean> {
        val files = ArrayList<BaseFileBean>()
        mChild.forEach { files.addAll(it.items) }
        return files
    }

    override fun setState(state: Int) {
        // With no children the given state is stored as is; otherwise updateStats derives it.
        if (mChild.isEmpty()) {  this.state = state }
        else
        {
            mChild.forEach { it.setState(state) }
            updateStats()
        }
    }

    override fun getState(): Int {
        return state
    }

    override fun getTimestamp(): Long = timeStamp

    fun getItemCount(): Int {
        if (mChild.isEmpty()) return 0
        var count=0
        // Only the first child's type is checked; with ListSecond children, groups of 3 and 2
        // leaves give 5.
        if (mChild[0] is ListSecond)
        {
            mChild.forEach { count += (it as ListSecond).getChildren().size }
        }
        else
        {
            count=mChild.size
        }
        return count
    }
    fun getChildren(): ArrayList<DownloadItemBatch> {
        return mChild
    }

    fun getTitle(): String {
        return mTitle
    }

    override fun getSize(): Long = totalSize

    fun updateStats() {
        var selectedCount = 0
        totalSize = 0L
        timeStamp = 0L
        // Partial children count as half: child states 2, 2 and 1 sum to 5, not 3*2=6, so the
        // group becomes 1. With no children the sum is 0, and the first branch yields 0.
        mChild.forEach { selectedCount += it.getState(); totalSize += it.getSize(); timeStamp += it.timestamp }

        // 0: none selected, 2: all selected, 1: partly selected
        state = when (selectedCount)
        {
            0 -> 0
            mChild.size*2 -> 2
            else -> 1
        }
    }


}
