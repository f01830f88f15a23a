/*
 * Delays each child of a grid layout animation by its row, so a whole row starts together and
 * every later row waits delayStep longer. getDelayForView uses this row delay only when
 * directionPriority is -1. computeDelay reads the child's grid animation parameters, and
 * getOrderedRow turns its row into a rank after applying the controller's order and vertical
 * direction.
 */
package app.animation2

import android.view.View
import android.view.animation.Animation
import android.view.animation.GridLayoutAnimationController
import java.util.Random

/**
 * 动画延迟，先播放第一行再播放第二行
 */
class RowDelayLayoutAnimationController(
    animation: Animation,
    // 延迟递增间隔
    private val delayStep: Long
) : GridLayoutAnimationController(animation) {

    /*计算当前 View 在动画队列中的延迟时间*/
    fun computeDelay(view: View): Long {
        // 获取 View 在父布局中的动画参数
        val params = view.layoutParams.layoutAnimationParameters
        // 先假设默认不用延迟
        var delay: Long = 0
        // 确认布局支持 Grid 动画参数
        if (params is GridLayoutAnimationController.AnimationParameters) {
            // 获取当前 View 所在的行索引
            val row = getOrderedRow(params)
            // 计算延迟, 后面的行延迟更多
            delay = row * delayStep
        }

        // Children whose layout params carry no grid parameters start at once; otherwise, with
        // delayStep 50 and rank 2, the delay is 100 ms.
        return delay
    }

    fun getOrderedRow(params: GridLayoutAnimationController.AnimationParameters): Int {
        // 总行数 -1，用于倒序或反向动画
        val count = params.rowsCount - 1
        // 假设默认row为当前行, 如果order为逆序或者乱序则需要重新根据条件计算
        val row = when (order) {
            // 逆序播放
            ORDER_REVERSE -> count - params.row
            // 乱序播放
            ORDER_RANDOM -> {
                // A random rank is nextFloat() in [0, 1) times rowsCount, truncated, so it falls
                // in 0..rowsCount-1; it is drawn per call, so two children of one row can get
                // different ranks.
                val randomizer = mRandomizer ?: Random()
                (randomizer.nextFloat() * params.rowsCount).toInt()
            }
            else -> params.row
        }
        // 再次检查方向, 有些需要反向计算
        return if ((direction and GridLayoutAnimationController.DIRECTION_VERTICAL_MASK) == GridLayoutAnimationController.DIRECTION_BOTTOM_TO_TOP) {
            // Bottom-to-top mirrors the rank again: with 4 rows, row 1 in reverse order becomes 3
            // - 1 = 2, and then 3 - 2 = 1 here.
            count - row
        } else {
            row
        }
    }

    override fun getDelayForView(view: View): Long {
        // Any other priority value falls back to the platform's row and column delay.
        return if (directionPriority == -1) {
            computeDelay(view)
        } else {
            super.getDelayForView(view)
        }
    }

    override fun willOverlap(): Boolean {
        // Animations overlap whenever delayStep is shorter than the animation duration.
        return delayStep < animation.duration
    }
}
