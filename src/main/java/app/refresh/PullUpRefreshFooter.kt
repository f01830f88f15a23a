/*
 * Implements a pull-up footer whose progress indicator turns as the user drags and which arms
 * loading once the drag passes a threshold. onDrag stores the absolute offset and walks a small
 * state machine. ABOVE_DRAG_START turns the indicator from 270 to 360 degrees between one and two
 * loading heights. Reaching two heights gives ABOVE_DRAG_END with a haptic pulse. tryStartLoading
 * then moves to ANIMATING, and stopLoading moves to LOADED. While ANIMATING, onDrag only
 * translates the view, and setParent docks the footer at the bottom of a parent.
 */
package app.refresh

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garberex.appcompat.progressbar.COUICompProgressIndicator
import com.oplus.filemanager.category.globalsearch.GlobalSearchDimens
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import darkmode.DarkModeChecker
import device.DeviceTypeUtils

class PullUpRefreshFooter(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRefreshFooter(context, attrs, defStyleAttr) {
    companion object {
        private const val LOADING_STATE_ABOVE_DRAG_START = 1
        private const val LOADING_STATE_ABOVE_DRAG_END = 2
        private const val LOADING_STATE_ANIMATING = 3
        private const val LOADING_STATE_LOADED = 4
    }
    /**
     * This is the absolute drag distance at which the indicator starts to rotate; it defaults to
     * one loading height.
     */
    var distanceBeginAnimation: Int = 0
    private var loadingViewHeight = 0
    private var loadingState = 0
    private val useStrongHaptic: Boolean
    private var dragOffset = 0f
    private var progressIndicator: COUICompProgressIndicator? = null

    init {
        val resources = context.resources
        loadingViewHeight = resources.getDimensionPixelSize(GlobalSearchDimens.default_footer_loading_height)
        distanceBeginAnimation = getLoadingViewHeight()
        // Arming needs twice the footer height. For example, a 60px footer starts rotating past
        // 60px and arms at 120px.
        dragDistanceThreshold = getLoadingViewHeight() * 2
        loadingState = LOADING_STATE_ABOVE_DRAG_START
        val inflate = LayoutInflater.from(context).inflate(GlobalSearchLayouts.pull_refresh_footer_default, this, false)
        // The inflated layout gets exactly the loading height, not the size set in its own XML.
        addView(inflate, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getLoadingViewHeight()))
        useStrongHaptic = DeviceTypeUtils.supportStrongHaptic(context)
        DarkModeChecker.setForceDarkAllowed(this, false)
        progressIndicator = inflate.findViewById(GlobalSearchViewIds.pull_up_refresh_loading_view)
        progressIndicator?.apply {
            // The indicator starts at 270 degrees, the same rotation that onDrag restores on
            // reset.
            this.getAnimationView()?.rotation = 270f
        }
    }

    override fun tryStartLoading(): Boolean {
        // Only an armed or already loading footer that is still pulled at least one loading height
        // may start. Calling this again while loading returns true again.
        if ((loadingState == LOADING_STATE_ABOVE_DRAG_END || loadingState == LOADING_STATE_ANIMATING)
            && dragOffset >= getLoadingViewHeight()) {
            loadingState = LOADING_STATE_ANIMATING
            progressIndicator?.getAnimationView()?.clearAnimation()
            return true
        }
        return false
    }

    override fun isReadyToLoad(): Boolean {
        // This uses exact float equality. It is true only while loading and only when the stored
        // drag equals twice the height, for example 120f for a 60px footer.
        return loadingState == LOADING_STATE_ANIMATING && this.dragOffset == dragDistanceThreshold.toFloat()
    }

    override fun onDrag(f: Float) {
        // Offsets are compared as magnitudes. The sign matters only for translation and for the
        // reset check below.
        val abs = kotlin.math.abs(f)
        dragOffset = abs
        if (canTranslation) {
            super.setTranslationY(f)
        }
        // While loading, drags move the view but never change the state or the rotation.
        if (loadingState == LOADING_STATE_ANIMATING) {
            return
        }
        // Only negative offsets advance the state. Zero or a positive offset resets the state and
        // the indicator, and this is also how LOADED returns to ABOVE_DRAG_START.
        if (f >= 0.0f) {
            loadingState = LOADING_STATE_ABOVE_DRAG_START
            progressIndicator?.apply {
                this.getAnimationView()?.apply { visibility = View.VISIBLE
                    rotation = 270.0f
                    if (this.s()) {
                        this.x()
                    }
                    setProgress(0.0f)
                }

            }
        }
        if (loadingState == LOADING_STATE_ABOVE_DRAG_START){
            if (abs > distanceBeginAnimation) {
                // With the start at 60 and the threshold at 120, a drag of 90 gives 0.5, so the
                // rotation becomes 270 + 45 = 315 degrees. Clamping keeps the result between 270
                // and 360.
                val d1 = (abs - distanceBeginAnimation) / (dragDistanceThreshold - distanceBeginAnimation)
                val f3 = d1.coerceAtMost(1.0f).coerceAtLeast(0.0f) * 90.0f + 270.0f
                progressIndicator?.getAnimationView()?.apply {
                    if (!this.s()) {
                        this.rotation = f3
                    }
                }
            }
            // Crossing the threshold arms loading and fires one haptic pulse. Later drags are
            // already in ABOVE_DRAG_END, so this block does not repeat.
            if (abs >= dragDistanceThreshold) {
                loadingState = LOADING_STATE_ABOVE_DRAG_END
                performDragHaptic()
                progressIndicator?.getAnimationView()?.visibility = View.VISIBLE
            }
        }
        if (loadingState == LOADING_STATE_ABOVE_DRAG_END) {
            // Beyond the threshold the rotation is half the excess drag. For example, a 140px drag
            // with a 120px threshold gives 10 degrees.
            progressIndicator?.getAnimationView()?.rotation = (abs - dragDistanceThreshold) / 2
            // Dropping back below the threshold returns the state to 1.
            if (abs < dragDistanceThreshold) {
                loadingState = LOADING_STATE_ABOVE_DRAG_START
                progressIndicator?.getAnimationView()?.visibility = View.VISIBLE
            }
        }

    }

    override fun isLoading(): Boolean {
        return loadingState == LOADING_STATE_ANIMATING
    }

    override fun dispatchRestoreInstanceState(sparseArray: SparseArray<Parcelable>) {
        // Child view state is intentionally not restored
    }

    override fun stopLoading() {
        // LOADED is left only through a zero or positive drag, which resets the state to
        // ABOVE_DRAG_START.
        loadingState = LOADING_STATE_LOADED
        progressIndicator?.getAnimationView()?.apply { this.clearAnimation()
            this.visibility = View.VISIBLE
        }
    }

    override fun playCompleteAnimation() {
        // The call is delayed by 100 ms on the indicator's view. Nothing is scheduled if the
        // indicator or its view is missing.
        progressIndicator?.getAnimationView()?.postDelayed({
            playLoadingAnimation()
        }, 100)
    }

    private fun playLoadingAnimation() {
        progressIndicator?.apply { this.getAnimationView()?.A() }
    }

    override fun getLoadingViewHeight(): Int {
        return loadingViewHeight
    }

    private fun performDragHaptic() {
        // Picks one of two haptic constants, depending on whether the device supports strong
        // haptics.
        if (useStrongHaptic) {
            performHapticFeedback(302)
            return
        }
        performHapticFeedback(301)
    }

    override fun setParent(parent: ViewGroup?) {
        // Docks the footer at the parent's bottom at full width. A null parent leaves it
        // unattached, and the gravity only takes effect in a parent that reads FrameLayout params.
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.BOTTOM
        parent?.addView(this, lp)
    }

}
