/*
 * Contract for views that show a previewed file's name, modification date and size. The default
 * setFileBean fills those views from the bean, and the default onItemsChanged ignores
 * configuration changes.
 */
package com.oplus.filemanager.preview.core

import androidx.appcompat.widget.AppCompatTextView
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.TextViewSnippet

/**
 * UI 接口定义类，用于统一预览信息 View 的操作。
 */
interface PreviewInfoView : ItemCollector {

    /** 默认将文件名、修改时间与大小显示到对应 View */
    fun setFileBean(fileBean: BaseFileBean?) {
        // A null bean leaves the current texts unchanged; the date and size views are nullable and
        // are skipped when absent.
        fileBean?.let {
            getNameView()?.text = fileBean.displayName
            getDateView()?.text = FileManagerUtils.formatDateTime(
                MyApplication.getAppContext(),
                fileBean.dateModified
            )
            getSizeView()?.text = FileManagerUtils.formatByteSize(fileBean.size)
        }
    }

    /** 获取加载的起始时间 */
    fun getLoadTime(): Long?

    /** 获取 View 状态持有对象 */
    fun getStateHolder(): FileInfoView

    fun setInfoVisible(sizeVisible: Boolean)

    fun clearInfo()

    fun getNameView(): TextViewSnippet

    fun getSizeView(): AppCompatTextView?

    fun getDateView(): AppCompatTextView?

    override fun onItemsChanged(configList: Collection<*>) {
    }
}
