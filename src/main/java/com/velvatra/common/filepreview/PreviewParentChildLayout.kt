/*
 * Hosts a list fragment, a thin divider and a content fragment side by side, and slides the
 * content pane in or out from the end edge. showPreviewContent has to run before
 * hidePreviewContent, which otherwise returns at once; the pair toggles pendingTransition, while
 * showingPreview and hidingPreview mark a running slide. onMeasure reads these flags through
 * getCurrentListWidth to size the list. onLayout places the children end to end only when no slide
 * runs, and translationX positions divider and content during one. The end listeners clear the
 * flags, zero the translations and request a layout so the static placement takes over.
 */
package com.velvatra.common.filepreview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.CurveInterpolator
import interpolator.FadeInterpolator
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.R.attr as ColorRes
import com.oplus.filemanager.R.dimen as Dimens
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import darkmode.DarkModeChecker

/**
 * Children are added as list, divider, content, so FrameLayout draws the content above the divider
 * and the divider above the list wherever they overlap during a slide.
 */
class PreviewParentChildLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * List width while the preview is shown; onMeasure also subtracts it and gapWidth from the
     * layout width to size the content.
     */
    private val defaultListWidth =
        MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_280dp)

    var listContainer: FragmentContainerView? = null
    private var contentContainer: FragmentContainerView? = null
    private var divider: View? = null
    /**
     * Read in initViews; it is the divider's measured width and the extra offset between divider
     * and content in both slides.
     */
    var gapWidth = 0

    private var dividerColor = 0
    /**
     * Width given to the list during a show or hide: reset to defaultListWidth on show, set to the
     * full width on hide, and overwritten on every frame of the list-width animator.
     */
    private var listWidth = defaultListWidth
    /**
     * Set by showPreviewContent and cleared by hidePreviewContent, so a hide without an earlier
     * show does nothing.
     */
    private var pendingTransition = false
    /**
     * showingPreview and hidingPreview stay true from the start of a slide until its end listener
     * clears them; while either is set, onLayout keeps the FrameLayout positions.
     */
    private var hidingPreview = false
    private var showingPreview = false
    private var headerView: View? = null

    init {
        initViews(context)
    }

    fun initViews(context: Context) {
        listContainer = FragmentContainerView(context)
        contentContainer = FragmentContainerView(context)
        divider = View(context)
        addView(listContainer)
        addView(divider)
        addView(contentContainer)
        // The fixed ids let the fragment methods below address the containers through a
        // FragmentManager.
        listContainer?.id = IdResources.preview_list_container
        contentContainer?.id = IdResources.preview_content_container
        val cardColor = ColorUtils.getAttrColor(this.context, ColorRes.couiColorBackgroundWithCard)
        contentContainer?.setBackgroundColor(cardColor)
        dividerColor = ColorUtils.getAttrColor(this.context, ColorRes.couiColorDivider)
        setDividerColor(dividerColor)
        DarkModeChecker.setForceDarkAllowed(divider, false)
        gapWidth = context.resources.getDimensionPixelSize(Dimens.coui_fragment_gap_width)
    }

    /**
     * Pads only the top of the content, by the header's current height, which is 0 until the
     * header is laid out. Because this runs at the end of every onLayout, the early return stops
     * setPadding from being called on each pass.
     */
    fun applyHeaderPadding() {
        val header = headerView ?: return
        val headerHeight = header.height
        val content = contentContainer ?: return
        if (content.paddingTop == headerHeight) return
        content.setPadding(0, headerHeight, 0, 0)
    }

    fun setHeaderView(view: View?) {
        headerView = view
        applyHeaderPadding()
    }

    fun showPreviewContent(
        showPreview: Boolean = false,
        recyclerView: RecyclerView? = null,
        isEmptyList: Boolean = false,
    ) {
        pendingTransition = true
        listWidth = defaultListWidth
        // With showPreview false no slide runs, and the next layout puts list, divider and content
        // side by side straight away.
        showingPreview = showPreview
        if (showingPreview) {
            doShowPreviewContentAnim(recyclerView, isEmptyList)
        }
        requestLayout()
    }

    fun hidePreviewContent(
        hidePreview: Boolean,
        recyclerView: RecyclerView? = null,
        isEmptyList: Boolean = false,
    ) {
        // Clearing pendingTransition at the end of this method means a second hide in a row also
        // returns here.
        if (!pendingTransition) return
        hidingPreview = hidePreview
        // With a non-empty list, the list covers the whole layout at once while divider and
        // content slide out over it. With an empty list, the list-width animator overwrites this,
        // growing from defaultListWidth.
        listWidth = measuredWidth
        if (hidingPreview) {
            doHidePreviewContentAnim(recyclerView, isEmptyList)
        }
        requestLayout()
        requestTabLayoutLayout()
        pendingTransition = false
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the host's state is saved;
     * the transaction is then not kept in that saved state.
     */
    fun addListFragment(fragmentManager: FragmentManager, fragment: Fragment, tag: String) {
        listContainer?.let {
            fragmentManager.beginTransaction().replace(it.id, fragment, tag).commitAllowingStateLoss()
        }
    }

    fun replaceContentFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        contentContainer?.let {
            fragmentManager.beginTransaction().replace(it.id, fragment).commitAllowingStateLoss()
        }
    }

    fun findContentFragment(fragmentManager: FragmentManager) =
        contentContainer?.let { fragmentManager.findFragmentById(it.id) }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Re-reads the divider colour from the theme, so a configuration change such as a
        // night-mode switch recolours the divider.
        dividerColor = ColorUtils.getAttrColor(context, ColorRes.couiColorDivider)
        setDividerColor(dividerColor)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // During a slide the children keep where super.onLayout put them, and translationX on
        // divider and content supplies their offsets.
        if (!showingPreview && !hidingPreview) {
            val pL = 0
            val pT = 0
            val pW = measuredWidth
            val lW = listContainer?.width ?: return
            val lH = listContainer?.height ?: return
            val dW = divider?.width ?: return
            val dH = divider?.height ?: return
            val cW = contentContainer?.width ?: return
            val cH = contentContainer?.height ?: return
            val lT = pT
            // In a 1080 px layout with a 280 px list and a 2 px divider, RTL gives the list 800 to
            // 1080, the divider 798 to 800 and the content 0 to 798.
            if (isRtl()) {
                val lR = pL + pW
                val lL = lR - lW
                listContainer?.layout(lL, lT, lR, lT + lH)
                val dR = pL + pW - lW
                val dL = dR - dW
                divider?.layout(dL, lT, dR, lT + dH)
                val cR = pL + pW - lW - dW
                val cL = cR - cW
                contentContainer?.layout(cL, lT, cR, lT + cH)
            } else {
                // Left to right, the same sizes give 0 to 280, 280 to 282 and 282 to 1080. After a
                // hide the list is as wide as the layout, so divider and content land past its end
                // edge.
                val lL = pL
                listContainer?.layout(lL, lT, lL + lW, lT + lH)
                val dL = pL + lW
                divider?.layout(dL, lT, dL + dW, lT + dH)
                val cL = pL + lW + dW
                contentContainer?.layout(cL, lT, cL + cW, lT + cH)
            }
        }
        applyHeaderPadding()
    }

    /**
     * super.onMeasure runs first so that measuredWidth holds this layout's width before the child
     * widths are derived from it. Each child is then re-measured to an exact width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val myMeasuredWidth = measuredWidth
        val currentListWidth = getCurrentListWidth()
        val currentChildContentWidth = getCurrentChildContentWidth()
        val currentDividerWidth = gapWidth
        // Caps the list at the layout width, so a listWidth left over from a wider layout cannot
        // overflow it.
        val listSize = minOf(myMeasuredWidth, currentListWidth)
        val listWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, listSize)
        measureChild(listContainer, listWidthSpec, heightMeasureSpec)
        // The content takes what the default list and the divider leave of this layout: 1080 px
        // with a 280 px list and a 2 px divider gives 798.
        val contentWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, currentChildContentWidth)
        measureChild(contentContainer, contentWidthSpec, heightMeasureSpec)
        val defaultDividerWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, currentDividerWidth)
        measureChild(divider, defaultDividerWidthSpec, heightMeasureSpec)
    }

    // While the preview is shown or a hide animation runs, the list uses the animated or default width
    private fun getCurrentListWidth(): Int {
        // The first two branches apply after a show: listWidth during its slide, defaultListWidth
        // once it ends. The third is reached only with pendingTransition false, so it serves a
        // hide. With no preview the list fills the layout.
        return if (pendingTransition && showingPreview) {
            listWidth
        } else if (pendingTransition && !showingPreview) {
            defaultListWidth
        } else if (pendingTransition || hidingPreview) {
            listWidth
        } else {
            measuredWidth
        }
    }

    /**
     * Ignores the animation state, so the content keeps its shown width while hidden or sliding
     * and the slide moves a fully sized pane.
     */
    private fun getCurrentChildContentWidth(): Int {
        return measuredWidth - defaultListWidth - gapWidth
    }

    private fun getScreenWidth(): Int {
        // Falls back to 0, with a warning logged, when no display width is available.
        val screenWidth = resources?.displayMetrics?.widthPixels ?: 0
        if (screenWidth < 1) {
            Logger2.warnWithTag(TAG, "getScreenWidth, width is less than 1")
        }
        return screenWidth
    }

    /**
     * reverseAnim false shrinks the list from full width to defaultListWidth (show), and true
     * grows it back (hide). Each frame stores the value in listWidth and requests a layout for
     * getCurrentListWidth to pick up. It returns null without a list container.
     */
    fun createListWidthAnimator(reverseAnim: Boolean): Animator? {
        val from: Int
        val to: Int
        if (reverseAnim) {
            from = defaultListWidth
            to = measuredWidth
        } else {
            from = measuredWidth
            to = defaultListWidth
        }
        return listContainer?.let {
            val listAnimator = ValueAnimator.ofInt(from, to)
            listAnimator.duration = 350
            listAnimator.interpolator = CurveInterpolator()
            listAnimator.addUpdateListener { animation: ValueAnimator ->
                listWidth = animation.animatedValue as Int
                requestLayout()
            }
            val cleanupListener = ListWidthAnimatorCleanupListener(listAnimator)
            listAnimator.addListener(cleanupListener)
            listAnimator
        }
    }

    fun isRtl() = ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL

    /**
     * Moves divider and content from their current translationX to the given targets, together
     * with extraAnim when present. The set's 350 ms duration and curve are passed to every child,
     * extraAnim included.
     */
    fun createSlideAnimator(
        slideToDividerX: Float,
        slideToContentX: Float,
        extraAnim: Animator?,
    ): Animator {
        val interpolator = CurveInterpolator()
        val dividerAnim = divider?.let {
            ObjectAnimator.ofFloat(it, "translationX", it.translationX, slideToDividerX).apply {
                this.interpolator = interpolator
            }
        }
        val contentAnim =
            contentContainer?.let {
                ObjectAnimator.ofFloat(it, "translationX", it.translationX, slideToContentX).apply {
                    this.interpolator = interpolator
                }
            }
        val slideAnimSet = AnimatorSet().apply {
            this.interpolator = interpolator
            duration = 350
            if (extraAnim != null) {
                playTogether(extraAnim, dividerAnim, contentAnim)
            } else {
                playTogether(dividerAnim, contentAnim)
            }
        }
        return slideAnimSet
    }

    /**
     * Used instead of the list-width animator when the list is not empty: the rows cross-fade
     * while the list changes width.
     */
    fun createRecyclerViewFadeAnim(recyclerView: RecyclerView?) {
        if (recyclerView == null) {
            Logger2.debugWithTag(TAG, "createRecycleViewFadeAnim recyclerView is null")
            return
        }
        val itemAnimator = recyclerView.itemAnimator
        val recycleFadeAnim: Transition = FadeTransition().apply {
            duration = 133
            interpolator = FadeInterpolator()
        }
        val recycleAnimSet = TransitionSet().apply {
            addTransition(recycleFadeAnim)
        }
        val restoreListener = RecyclerItemAnimatorRestoreListener(
            recyclerView,
            itemAnimator,
            recycleAnimSet,
        )
        recycleAnimSet.addListener(restoreListener)
        // The item animator is switched off so its change animations do not run during the fade;
        // RecyclerItemAnimatorRestoreListener puts the saved one back when the transition ends.
        recyclerView.itemAnimator = null
        // This has to come before the adapter is reset, so the transition records the rows as they
        // are and fades to the rebound ones.
        TransitionManager.beginDelayedTransition(recyclerView, recycleAnimSet)
        val lm = recyclerView.layoutManager
        val layoutManager = if (lm is LinearLayoutManager) lm else null
        val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
        Logger2.debugWithTag(TAG, "createRecycleViewFadeAnim firstVisibleItemPosition=" + firstVisibleItemPosition)
        // Setting the same adapter again makes the RecyclerView drop and rebind its rows. The
        // scroll that follows returns to the row that was first visible, or to row 0 when the
        // layout manager is not a LinearLayoutManager.
        recyclerView.adapter = recyclerView.adapter
        recyclerView.scrollToPosition(firstVisibleItemPosition)
    }

    fun isAnimating(): Boolean {
        return showingPreview || hidingPreview
    }

    /**
     * Places divider and content a screen width beyond the end edge, then slides them to their
     * side-by-side offsets. With a 1080 px screen, 280 px list and 2 px gap, the divider goes from
     * 1080 to 280 and the content from 1082 to 282; RTL negates these values.
     */
    fun doShowPreviewContentAnim(recyclerView: RecyclerView?, isEmptyList: Boolean) {
        Logger2.debugWithTag(TAG, "doShowPreviewContentAnim isEmptyList: $isEmptyList")
        val listWidthAnim: Animator? = if (isEmptyList) {
            createListWidthAnimator(false)
        } else {
            createRecyclerViewFadeAnim(recyclerView)
            null
        }
        val screenWidth = getScreenWidth()
        val dividerSlideToX: Float
        val contentSlideToX: Float
        if (isRtl()) {
            divider?.apply {
                translationX = -screenWidth.toFloat()
            }
            contentContainer?.apply {
                translationX = -(screenWidth + gapWidth).toFloat()
            }
            dividerSlideToX = -defaultListWidth.toFloat()
            contentSlideToX = -(defaultListWidth + gapWidth).toFloat()
        } else {
            divider?.apply {
                translationX = screenWidth.toFloat()
            }
            contentContainer?.apply {
                translationX = (screenWidth + gapWidth).toFloat()
            }
            dividerSlideToX = defaultListWidth.toFloat()
            contentSlideToX = (defaultListWidth + gapWidth).toFloat()
        }
        val slideAnim = createSlideAnimator(dividerSlideToX, contentSlideToX, listWidthAnim)
        val animatorListener = ShowPreviewAnimatorListener(
            slideAnim,
            this,
        )
        slideAnim.addListener(animatorListener)
        slideAnim.start()
    }

    /**
     * Mirrors the show slide: divider and content go from their side-by-side offsets (280 and 282)
     * to beyond the end edge (1080 and 1082), negated in RTL.
     */
    fun doHidePreviewContentAnim(recyclerView: RecyclerView?, isEmptyList: Boolean) {
        Logger2.debugWithTag(TAG, "doHidePreviewContentAnim isEmptyList: $isEmptyList")
        val listWidthAnim: Animator? = if (isEmptyList) {
            createListWidthAnimator(true)
        } else {
            createRecyclerViewFadeAnim(recyclerView)
            null
        }
        val screenWidth = getScreenWidth()
        val dividerSlideToX: Float
        val contentSlideToX: Float
        if (isRtl()) {
            // The show listener zeroed these translations, and onLayout now keeps the stacked
            // positions while hidingPreview is set, so the side-by-side offsets are restored
            // before sliding.
            divider?.apply {
                translationX = -defaultListWidth.toFloat()
            }
            contentContainer?.apply {
                translationX = (-defaultListWidth - gapWidth).toFloat()
            }
            dividerSlideToX = -screenWidth.toFloat()
            contentSlideToX = (-screenWidth - gapWidth).toFloat()
        } else {
            divider?.apply {
                translationX = defaultListWidth.toFloat()
            }
            contentContainer?.apply {
                translationX = (defaultListWidth + gapWidth).toFloat()
            }
            dividerSlideToX = screenWidth.toFloat()
            contentSlideToX = (screenWidth + gapWidth).toFloat()
        }

        val slideAnim = createSlideAnimator(dividerSlideToX, contentSlideToX, listWidthAnim)
        val animatorListener = HidePreviewAnimatorListener(
            slideAnim,
            this,
        )
        slideAnim.addListener(animatorListener)
        slideAnim.start()
    }

    private fun setDividerColor(color: Int) {
        dividerColor = color
        divider?.setBackgroundColor(color)
    }

    /**
     * Finds the tab layout inside the list fragment's view and posts its requestLayout, so it runs
     * after the current layout work rather than during it.
     */
    fun requestTabLayoutLayout() {
        val tabLayout = listContainer?.getFragment<Fragment>()?.view?.findViewById<View>(IdResources.tab_layout)
        tabLayout?.post {
            tabLayout.requestLayout()
        }
    }

    /**
     * Drops every listener of the list-width animator once it ends, so the finished animator no
     * longer writes listWidth.
     */
    class ListWidthAnimatorCleanupListener(private val listAnimator: ValueAnimator) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            listAnimator.removeAllUpdateListeners()
            listAnimator.removeAllListeners()
        }
    }

    /**
     * Restores the item animator saved before the fade and detaches itself when the fade ends; the
     * other callbacks only log.
     */
    class RecyclerItemAnimatorRestoreListener(
        private val recyclerView: RecyclerView,
        private val itemAnimator: RecyclerView.ItemAnimator?,
        private val recycleAnimSet: TransitionSet,
    ) : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition?) {
            Logger2.debugWithTag(TAG, "createRecycleViewFadeAnim onTransitionStart")
        }

        override fun onTransitionEnd(transition: Transition?) {
            Logger2.debugWithTag(TAG, "createRecycleViewFadeAnim onTransitionEnd 1")
            recyclerView.itemAnimator = itemAnimator
            recycleAnimSet.removeListener(this)
        }

        override fun onTransitionCancel(transition: Transition?) {
            Logger2.debugWithTag(TAG, "createRecycleViewFadeAnim onTransitionCancel")
        }

        override fun onTransitionPause(transition: Transition?) {
            Logger2.debugWithTag(TAG, "createRecycleViewFadeAnim onTransitionPause")
        }

        override fun onTransitionResume(transition: Transition?) {
            Logger2.debugWithTag(TAG, "createRecycleViewFadeAnim onTransitionResume")
        }
    }

    /**
     * After the hide slide ends, getCurrentListWidth returns the full width and onLayout puts
     * divider and content past the end edge.
     */
    class HidePreviewAnimatorListener(
        private val slideAnim: Animator,
        private val layout: PreviewParentChildLayout
    ) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            Logger2.debugWithTag(TAG, "doHidePreviewContentAnim onAnimationEnd")
            super.onAnimationEnd(animation)
            // This also removes the listener itself from the set.
            slideAnim.removeAllListeners()
            layout.hidingPreview = false
            layout.divider?.apply {
                translationX = 0f
            }
            layout.contentContainer?.apply {
                translationX = 0f
            }
            layout.requestLayout()
        }
    }

    /**
     * When the show slide ends, pendingTransition stays set, so the list keeps defaultListWidth.
     * With the translations at 0, onLayout then places the three children side by side.
     */
    class ShowPreviewAnimatorListener(
        private val slideAnim: Animator,
        private val layout: PreviewParentChildLayout
    ) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            Logger2.debugWithTag(TAG, "doShowPreviewContentAnim onAnimationEnd")
            super.onAnimationEnd(animation)
            slideAnim.removeAllListeners()
            layout.showingPreview = false
            layout.divider?.apply {
                translationX = 0f
            }
            layout.contentContainer?.apply {
                translationX = 0f
            }
            layout.requestLayout()
        }

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            Logger2.debugWithTag(TAG, "doShowPreviewContentAnim onAnimationStart")
        }
    }

    companion object{
        private const val TAG = "PreviewParentChildLayout"
    }
}
