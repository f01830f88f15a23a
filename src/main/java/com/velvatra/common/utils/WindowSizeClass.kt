package com.velvatra.common.utils

/**
 * 窗口尺寸与高度类型定义类
 * 三个实例分别对应紧凑、中等、扩展三种窗口尺寸。
 * @param label 窗口类型名称
 */
class WindowSizeClass private constructor(private val label: String) {
    companion object {
        val COMPACT = WindowSizeClass("Compact")
        val MEDIUM = WindowSizeClass("Medium")
        val EXPANDED = WindowSizeClass("Expanded")

        /**
         * 根据基础高度计算窗口尺寸。
         * @param baseHeight 基础高度值
         * @return 返回对应的窗口尺寸类型。
         */
        fun fromBaseHeight(baseHeight: Float): WindowSizeClass {
            // Bounds are exclusive: a height equal to the compact threshold is MEDIUM, and one
            // equal to the medium threshold is EXPANDED.
            return when {
                baseHeight < WindowHeightThresholds.compactThreshold.value -> COMPACT
                baseHeight < WindowHeightThresholds.mediumThreshold.value -> MEDIUM
                else -> EXPANDED
            }
        }
    }

    override fun toString(): String = "$label window base-height"
}
