/*
 * Empty-state container that inflates the empty layout into itself and exposes setters for its
 * title, description, guide text and animation. Making it visible posts a pass that scans visible
 * views in its parent and ancestors up to the content root, finds the free band between views
 * above the title and views below it, and sets a top margin to match. onMeasure hides or scales
 * the animation image for the given size, and detaching releases the animation.
 */
package app.ui

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.loader.PickerHost
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.utils.EmptyContentLayoutUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.releaseAnimationView
import com.oplus.anim.EffectiveAnimationView
import s5.a_2
import t5.b_2

class FileEmptyView : ConstraintLayout {
    private var emptyView: View? = null
    /**
     * -1 marks a bound not yet computed; visibleTop stays -1 until a view above the title is
     * found, which lets updateLayoutMargin run its pass again.
     */
    private var visibleTop = -1
    private var visibleBottom = -1
    private var emptyTop = -1
    private var emptyTextBottom = -1
    /**
     * Last value passed to setEmptyVisible, starting at GONE.
     */
    var emptyVisibility = View.GONE
        private set
    private var contentLayout: LinearLayout? = null
    private var layoutListener: OnLayoutChangeListener? = null
    private var secondLayoutListener: OnLayoutChangeListener? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var guideView: TextView? = null
    private var animationView: AppCompatImageView? = null

    constructor(context : Context) : super(context) {
        initViews(context)
    }

    fun addChild(child: View) {
        // Does nothing if the inflated layout lacks empty_content_layout.
        contentLayout?.addView(child)
    }

    /**
     * Without an argument it starts from the parent of emptyView and throws if there is none. It
     * first recurses up through ViewGroup parents, stopping at android.R.id.content, so the
     * outermost group is scanned before the inner ones.
     */
    private fun updateVisibleBounds(viewGroup : ViewGroup? = null) {
        val group = viewGroup ?: (emptyView?.parent as ViewGroup)
        if (group.parent != null && group.parent is ViewGroup && group.id!=android.R.id.content) {
            updateVisibleBounds(group.parent as ViewGroup)
        }
        // The range includes childCount; getChildAt returns null for that index, and the null
        // check skips it.
        for (i in 0..group.childCount) {
            val childView = group.getChildAt(i) ?: continue
            if (childView.visibility != View.VISIBLE) {
                FileLogger.warnWithTag("FileEmptyView", "getVisibleTop childView do not need this view: top:${childView.top}  b:${childView.bottom} v:${childView.visibility} h:${childView.measuredHeight} y:${childView.y} $childView ")
                continue
            }
            val bottom = childView.top + childView.measuredHeight
            //在空白布局位置之上
            if (childView.top < emptyTop) {
                //前面计算过是不是和上个TOP重合
                if (visibleTop <= bottom) {
                    //在底部上面
                    if (bottom < visibleBottom) {
                        // A visible child starting above the title whose bottom lies between
                        // visibleTop and visibleBottom moves visibleTop down: visibleTop -1,
                        // visibleBottom 800, a toolbar with top 0 and height 56 and a title at 200
                        // give visibleTop 56.
                        visibleTop = bottom
                        FileLogger.infoWithTag("FileEmptyView", "update visibleTop  $visibleTop  top:${childView.top}  H:${childView.measuredHeight}  y:${childView.y}  bottom:${childView.bottom} child:$childView")
                    }
                }
            }

            // A child starting below the title's bottom and above visibleBottom pulls
            // visibleBottom up to its top: title bottom 300 and a bar at 700 give visibleBottom
            // 700.
            if (emptyTextBottom + 1 <= childView.top && childView.top < visibleBottom) {
                visibleBottom = childView.top
                FileLogger.infoWithTag("FileEmptyView", "update visibleBottom  $visibleBottom child:$childView")
            }
        }
    }

    fun initViews(context: Context) {
        // Inflating with this as root attaches the layout and returns this view, so emptyView is
        // this view and its parent is the first container scanned for bounds.
        val view = LayoutInflater.from(context).inflate(LayoutResources.empty_layout, this)
        emptyView = view
        contentLayout = emptyView?.findViewById(IdResources.empty_content_layout)
        titleView = emptyView?.findViewById(IdResources.emptybottle)
        descView = emptyView?.findViewById(IdResources.empty_des_tv)
        guideView = emptyView?.findViewById<TextView?>(IdResources.guide_tv)?.apply {
            a_2.c(this, 4)
            b_2.b(this)
        }
        animationView = emptyView?.findViewById(IdResources.empty_eav)
    }

    /**
     * Outside a PickerHost the animation's visibility is chosen from the measured height and the
     * image is scaled by screen; in a picker it is only scaled by width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (context !is PickerHost) {
            animationView?.visibility = EmptyContentLayoutUtils.visibilityForWidth(context, height)
            EmptyContentLayoutUtils.scaleEmptyImageByScreen(animationView, width, height)
        } else {
            EmptyContentLayoutUtils.scaleEmptyImageByWidth(animationView, width, height)
        }
    }

    private fun updateLayoutMargin() {
        val titleView = titleView ?: return
        val empty = emptyView ?: return
        //更新界面visibleTop  和  visibleBottom相对看到的就是view的top和bottom坐标
        visibleBottom = empty.bottom
        emptyTop = titleView.top
        emptyTextBottom = titleView.top + titleView.measuredHeight
        // Runs only while visibleTop is still -1, so once a top is found the margin is not
        // recomputed on later calls.
        if (visibleTop == -1) {
            updateVisibleBounds()
            val empty = emptyView ?: return
            val navigationHeight = resources.getDimension(DimenResources.appbar_layout_height)

            // When the empty view starts within the app bar height, the status bar height is taken
            // as the visible top. Example: visibleTop 200 and a status bar of 80 give a top margin
            // of 120.
            val visibleTopY = if (empty.top < navigationHeight) {
                with(StatusBarUtils) {
                    StatusBarUtils.getStatusBarHeight()
                }
            } else {
                empty.top
            }

            val topMargin = visibleTop - visibleTopY
            val lp = empty.layoutParams
            // Only CoordinatorLayout and RelativeLayout params get the margin; other types are set
            // back unchanged.
            if (lp is CoordinatorLayout.LayoutParams) {
                lp.topMargin = topMargin
            } else if (lp is RelativeLayout.LayoutParams) {
                lp.topMargin = topMargin
            }
            // Setting the layout params again requests a new layout so the margin takes effect.
            layoutParams = lp
        }
    }

    fun setEmptyAnimation(asset: String) {
        val emptyAnimationView = animationView as? EffectiveAnimationView
        // When s() returns true the asset is left unchanged.
        if (emptyAnimationView?.s() == true) {
            FileLogger.debugWithTag("FileEmptyView", "setEmptyAnimation: animation is already playing, skip")
        } else {
            emptyAnimationView?.setAnimation(asset)
        }
    }

    fun setEmptyText(charSequence: CharSequence) {
        titleView?.text = charSequence
        // LinkMovementMethod lets clickable spans in the text respond to taps.
        titleView?.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setEmptyTextViewId(el: Int) {
        titleView?.setText(el)
    }

    fun setEmptyVisible(visible: Int) {
        emptyVisibility = visible
        if (emptyView?.visibility != visible) {
            emptyView?.visibility = visible
        }
        if (emptyVisibility == View.VISIBLE) {
            // Posted so the margin pass runs after this call returns, using the positions the
            // views hold by then.
            emptyView?.post {
                updateLayoutMargin()
            }
        }
        val emptyAnimationView = animationView as? EffectiveAnimationView
        if (emptyAnimationView != null) {
            if (visible == View.VISIBLE) {
                if (!emptyAnimationView.s()) {
                    emptyAnimationView.y()
                }
            } else {
                if (emptyAnimationView.s()) {
                    emptyAnimationView.l()
                }
                emptyAnimationView.A()
            }
        }
    }

    fun setGuideText(visible: Int, content: String) {
        guideView?.apply {
            visibility = visible
            this.text = content
        }
    }

    fun setGuideTextWithClick(visible: Int, content: String, onClickListener: OnClickListener?) {
        guideView?.apply {
            visibility = visible
            this.text = content
            // Passing null removes any listener set earlier.
            this.setOnClickListener(onClickListener)
        }
    }

    fun stopAnimation() {
        val emptyAnimationView = animationView as? EffectiveAnimationView
        if (emptyAnimationView != null && emptyAnimationView.s()) {
            canAnimate()
            emptyAnimationView.A()
        }
    }

    fun setDescText(visible: Int, content: String) {
        descView?.apply {
            visibility = visible
            this.text = content
        }
    }

    companion object {
        private const val TAG = "FileEmptyView"
    }

    override fun onDetachedFromWindow() {
        // Releases the animation before detaching and drops the layout listener references.
        val emptyAnimationView = animationView as? EffectiveAnimationView ?: null
        if (emptyAnimationView != null) {
            emptyAnimationView.releaseAnimationView()
        }
        layoutListener = null
        secondLayoutListener = null
        super.onDetachedFromWindow()
    }
}
