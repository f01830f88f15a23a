package app.base

import android.view.View
import com.garberex.appcompat.checkbox.COUICheckBox

/**
 * 选择框控件动画
 */
data class CheckBoxAnimateInput(
    // 是否为文件夹
    val isDir: Boolean,

    // 是否处于选择模式
    val choiceMode: Boolean,

    // 右侧视图
    val rightView: View?,

    // 选择框视图
    val checkBox: COUICheckBox,

    // 位置
    val position: Int,

    // 是否需要执行动画
    val isNeedAnim: Boolean = true,

    // 用户设置，默认为true
    val userDefault: Boolean = true
)
