/*
 * Leaf entry holding one file; state 2 makes it contribute the file and its size to parent totals.
 */
package app.itemlist

import app.base.BaseFileBean

data class ItemChild(val mFile: BaseFileBean): DownloadItemBatch {

    // 2 means the file is selected
    @Volatile
    private var state: Int = 0


    override fun getItems(): ArrayList<BaseFileBean> = ArrayList<BaseFileBean>().apply {
        if (state==2){ add(mFile)}
    }

    override fun setState(state: Int) {
        this.state= state
    }

    override fun getState(): Int {
        return state
    }

    /**
     * A selected file reports its size here, so parents that sum timestamps get the selected
     * bytes.
     */
    override fun getTimestamp(): Long = if (state==2) mFile.size else 0

    override fun getSize(): Long {
        return mFile.size
    }

}
