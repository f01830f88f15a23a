/*
 * Sets the contract for a heap-up controller: bind a SelectionHeader, pass an animation-end
 * callback, then release. The companion factory always returns a SelectionHeapUpPresenter.
 */
package app.preview.header

import androidx.fragment.app.Fragment

/**
 * 抽象的重影控制器
 *
 * 负责接收选中文件数据，更新重影图片和播放重影动画
 *
 */
interface HeapUpController {

    /**
     * 传入选中播放重影动画的容器视图
     */
    fun bind(container: SelectionHeader)

    /**
     * 播放重影动画
     *
     * @param onEnd 动画结束回调
     */
    fun playHeapUpAnimation(onEnd: () -> Unit)

    /**
     * 取消绑定选中视图容器
     */
    fun release()

    /**
     * 抽象的重影控制器工厂
     */
    companion object HeapUpControllerFactory {
        /**
         * 创建控制器实例
         */
        fun create(fragment: Fragment, selectionViewModel: SelectionHeapUpViewModel): HeapUpController {
            // The presenter calls requireContext while it is built, so the fragment must be
            // attached.
            return SelectionHeapUpPresenter(fragment, selectionViewModel)
        }
    }
}
