package com.velvatra.common.utils

import com.garberex.component.responsiveui.unit.Dp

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
        val MEDIUM_SMALL = WindowSizeClass("Medium-small")
        val MEDIUM_LARGE = WindowSizeClass("Medium-large")
        val MEDIUM_EXPANDED = WindowSizeClass("Medium-expanded")
        val LARGE = WindowSizeClass("Large")

        /**
         * The window's class from its width and height in dp, by the bounds getWindowTypeByDp
         * uses: below 600 dp wide is compact; 600 to 840 dp wide and under 900 dp high is medium,
         * split by the height class; anything wider or higher is large.
         */
        fun calculate(widthDp: Dp, heightDp: Dp): WindowSizeClass {
            return when (ScreenSizeClass.calculate(widthDp)) {
                ScreenSizeClass.SMALL -> COMPACT
                ScreenSizeClass.MEDIUM -> when (fromBaseHeight(heightDp.value)) {
                    COMPACT -> MEDIUM_SMALL
                    MEDIUM -> MEDIUM
                    else -> LARGE
                }
                else -> LARGE
            }
        }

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

/** Height bounds of the window classes: below 480 dp is compact, below 900 dp medium. */
object WindowHeightThresholds {
    val compactThreshold = Dp(480f)
    val mediumThreshold = Dp(900f)
}

/** Width classes of a screen: below 600 dp small, below 840 dp medium, else large. */
enum class ScreenSizeClass {
    SMALL, MEDIUM, LARGE;

    companion object {
        fun calculate(widthDp: Dp): ScreenSizeClass = when {
            widthDp.value < 600f -> SMALL
            widthDp.value < 840f -> MEDIUM
            else -> LARGE
        }
    }
}
