/*
 * Gives a minimal BaseSelectionViewModel whose reloadData only logs, whose real file size is 0 and
 * whose layout type is always LIST.
 */
package com.velvatra.common.dragselection

import app.base.BaseSelectionViewModel
import com.velvatra.common.utils.FileLogger
import com.oplus.dropdrag.SelectionTracker

/**
 * 拖拽选择ViewModel实现类，继承自BaseSelectionViewModel
*/
class DragDropSelectionViewModel: BaseSelectionViewModel() {
    companion object {
        private const val TAG = "DragDropSelectionViewModel"
    }

    /**
     * 重新加载数据，当前仅输出日志
     */
    override fun reloadData() {
        FileLogger.debugWithTag(TAG, "loadData")
    }

    /**
     * Always reports zero, whatever is selected.
     */
    override fun getRealFileSize(): Int {
        return 0
    }
    /**
     * 获取当前选择的布局类型
     *
     * @return 布局类型，固定为LIST
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return SelectionTracker.LAYOUT_TYPE.LIST
    }

}
