/*
 * Second-level group of ItemChild leaves whose selection state, total size and selected-size
 * timestamp are derived from those leaves.
 */
package app.itemlist

import app.base.BaseFileBean

data class ListSecond(private var mTitle: String, private var mChild: ArrayList<ItemChild>): DownloadItemBatch {
    private var totalSize = 0L

    private var timeStamp = 0L

    @Volatile
    private var state: Int = 0

    init { updateStats() }

    private fun updateStats() {
            var selectedCount = 0
            totalSize = 0
            timeStamp = 0
            // With leaves of 10 and 30 bytes and only the first selected, timeStamp is 10 while
            // totalSize is 40.
            mChild.forEach { selectedCount += it.getState(); totalSize += it.getSize(); timeStamp+= it.getTimestamp() }

            // 0: none selected, 2: all selected, 1: partly selected
            state = when (selectedCount)
            {
                0 -> 0
                mChild.size * 2 -> 2
                else -> 1
            }
    }

    override fun getItems(): ArrayList<BaseFileBean> {
        val files = ArrayList<BaseFileBean>()
        mChild.forEach { files.addAll(it.getItems()) } //file or nothing
        return files
    }

    override fun setState(state: Int) {
        if (mChild.isEmpty()) {  this.state = state }
        else
        {
            mChild.forEach { it.setState(state) }
            // This keeps the group in step with its leaves, but it holds no parent reference, so
            // an enclosing ListPrimary is refreshed only by its own updateStats.
            updateStats()
        }
    }

    override fun getState(): Int {
        return state
    }

    override fun getTimestamp(): Long = timeStamp
    override fun getSize(): Long = totalSize

    fun getChildren(): ArrayList<ItemChild> {
        return mChild
    }

    fun getTitle(): String {
        return mTitle
    }


}
