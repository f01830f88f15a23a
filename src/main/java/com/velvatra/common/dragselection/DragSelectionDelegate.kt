package com.velvatra.common.dragselection

import app.base.BaseSelectionViewModel
import com.oplus.dropdrag.SelectionDelegate
import com.oplus.dropdrag.SelectionTracker

/**
 * 拖拽选择代理类，作为UI层与ViewModel层之间的桥梁
 * 负责将UI层的选择操作转发给ViewModel处理，并反向传递状态
 * 主要功能：
 * 1. 将UI层的选择调用转发给ViewModel
 * 2. 提供ViewModel状态查询接口
 * 3. 处理多选模式切换和状态管理
*/
class DragSelectionDelegate(
    private val viewModel: BaseSelectionViewModel?
) : SelectionDelegate<Int>() {

    /**
     * 判断指定位置的元素是否可以进入选择模式
     * 委托给ViewModel处理
     * @param position 元素位置索引
     * @return 是否可以进入选择模式
    */
    fun canEnterSelection(position: Int): Boolean {
        // When viewModel is null, every query in this class answers false or empty, so selection
        // and drag are refused.
        return viewModel?.enterSelectionMode(position) ?: false
    }

    /**
     * 检查指定位置的元素是否被选中
     * 委托给ViewModel处理
     *
     * @param position 元素位置索引
     * @return 元素是否被选中
     */
    fun isPositionSelected(position: Int): Boolean {
        return viewModel?.isSelected(position) ?: false
    }

    /**
     * 检查是否启用拖放功能
     * 根据ViewModel的多选状态决定
     *
     * @return 是否允许拖放操作
     */
    override fun canDragDrop(): Boolean {
        return viewModel?.isMultiSelectAllowed() ?: false
    }

    /**
     * 取消选择指定项目
     * 委托给ViewModel处理
     *
     * @param key 需要取消选择的项目集合(位置索引)
     * @return 是否成功取消选择
     */
    override fun deselectItems(key: ArrayList<Int>): Boolean {
        return viewModel?.deselectItems(key) ?: false
    }

    /**
     * 进入选择模式
     * 将Any类型转换为int类型并调用对应方法
     *
     * @param item 元素位置索引
     * @return 是否成功进入选择模式
     */
    override fun enterSelectionMode(item: Int?): Boolean {
        // item must be a non-null Number, or the cast throws. Long and other numeric keys are
        // narrowed to Int.
        return canEnterSelection((item as Number).toInt())
    }

    /**
     * 获取布局类型
     * 如果ViewModel为null，默认返回LIST类型
     * @return 布局类型
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE? {
        // A null layout type from the ViewModel also falls back to LIST.
        return viewModel?.getLayoutType() ?: SelectionTracker.LAYOUT_TYPE.LIST
    }

    /**
     * 获取当前已选中的项目列表
     * 委托给ViewModel处理
     *
     * @return 已选项目的唯一标识列表
     */
    override fun getSelectionList(): List<Int> {
        // Without a ViewModel a new empty list is returned on every call.
        return viewModel?.getSelectedKeys() ?: ArrayList()
    }

    /**
     * 检查当前是否处于多选状态
     * 委托给ViewModel处理
     *
     * @return 是否处于多选状态
     */
    override fun isInSelectMode(): Boolean {
        return viewModel?.isSelectMode() ?: false
    }

    /**
     * 检查指定项目是否已被选中
     * 将Any类型转换为int类型并调用对应方法
     *
     * @param info 元素位置索引
     * @return 项目是否被选中
     */
    override fun isItemSelected(info: Int?): Boolean {
        // info has the same non-null Number requirement as enterSelectionMode.
        return isPositionSelected((info as Number).toInt())
    }
    
    /**
     * 选择指定项目
     *
     * @param keys 需要选择的项目集合(位置索引)
     * @return 是否成功选择
     */
    override fun selectItems(keys: ArrayList<Int>): Boolean {
        return viewModel?.selectItems(keys) ?: false
    }
}
