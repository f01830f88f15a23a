/*
 * Defines the contract for a pull-up refresh footer: a FrameLayout that attaches itself to a
 * parent, follows drag offsets and moves between ready, armed, loading and finished states.
 * Subclasses own that state machine. The two shared fields hold the drag distance that arms
 * loading and whether drags also translate the view.
 */
package app.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BaseRefreshFooter(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object

    // 可拖动的距离阈值
    var dragDistanceThreshold: Int = 0

    // 是否允许平移底部视图
    var canTranslation: Boolean = true

    // 设置父容器，并添加视图
    abstract fun setParent(parent: ViewGroup?)

    // 尝试开始加载，返回是否成功开始
    abstract fun tryStartLoading(): Boolean

    // 是否准备好加载
    abstract fun isReadyToLoad(): Boolean

    // 拖动过程中调用，offset表示拖动的距离
    abstract fun onDrag(offset: Float)

    // 是否正在加载
    abstract fun isLoading(): Boolean

    // 停止加载
    abstract fun stopLoading()

    // 获取加载视图的高度
    abstract fun getLoadingViewHeight(): Int

    // 延迟播放加载动画
    abstract fun playCompleteAnimation()
}
