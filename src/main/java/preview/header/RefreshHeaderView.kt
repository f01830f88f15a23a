/*
 * Pull-to-refresh header that tracks a drag offset through a small state machine. onDrag moves the
 * view and rotates the indicator's animation view. It switches from NORMAL to READY with haptic
 * feedback once the offset reaches mDragDistanceThreshold. After that, stopAnimationIfReady
 * confirms, startRefresh plays the loading animation after 100 ms, and onRefreshComplete cancels
 * it and marks the header FINISHED. A drag back to zero or below returns it to NORMAL.
 */
package preview.header

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import app.res.DimenResources
import device.DeviceTypeUtils
import app.databinding.RefreshHeaderBinding
import darkmode.DarkModeChecker

class RefreshHeaderView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PullHeaderBase(context, attrs, defStyleAttr) {
    /**
     * Scales the drag offset into translationY. At 0 the header does not move.
     */
    var mDragDistanceRatio = 0f
    private val headerHeight: Int = context.resources.getDimensionPixelSize(DimenResources.default_height)
    /**
     * Offset where the indicator starts rotating. With the threshold at twice the header height,
     * rotation spans the second header height of the pull.
     */
    var mDistanceBeginAnimation = headerHeight
    private var headerShown = false
    private var refreshing = false
    private var state: Int = STATE_NORMAL
    private var dragOffset = 0f
    private val useStrongHaptic: Boolean = DeviceTypeUtils.isStrongHapticDevice(context)
    /**
     * Kept in a field so that removeCallbacks in onRefreshComplete cancels the exact runnable that
     * startRefresh posted.
     */
    private val loadingRunnable = Runnable { playLoadingAnimation(this) }

    private var binding: RefreshHeaderBinding = RefreshHeaderBinding.inflate(LayoutInflater.from(context), this, false)

    companion object {
        private fun playLoadingAnimation(refreshHeaderView: RefreshHeaderView) {
            refreshHeaderView.binding.indicator.getAnimationView()?.A()
        }
    }

    init {
        this.mDistanceBeginAnimation = headerHeight
        // For example, a 100 px header starts rotating past 100 px and becomes ready at 200 px.
        this.mDragDistanceThreshold = 2 * headerHeight
        this.state = STATE_NORMAL

        addView(binding.root, LayoutParams(LayoutParams.MATCH_PARENT, headerHeight))
        DarkModeChecker.setForceDarkAllowed(this, false)
        binding.indicator.setRotation(270f)
    }

    /**
     * The body is empty, so neither this view nor its children restore saved instance state.
     */
    override fun dispatchRestoreInstanceState(sparseArray: SparseArray<Parcelable>) {}

    override fun getHeaderHeight() = headerHeight

    fun stopAnimation() {
        this.state = STATE_CONFIRMED
        binding.indicator.getAnimationView()?.clearAnimation()
    }

    fun stopAnimationIfReady(): Boolean {
        if (state != STATE_READY && state != STATE_CONFIRMED) return false

        // Only a ready or confirmed header pulled at least one header height is confirmed. true
        // tells the caller the animation was stopped.
        if (dragOffset >= headerHeight) {
            this.state = STATE_CONFIRMED
            binding.indicator.getAnimationView()?.clearAnimation()
            return true
        }
        return false
    }

    fun startRefresh() {
        refreshing = true
        // The loading animation starts 100 ms later unless onRefreshComplete removes it first.
        binding.indicator.postDelayed(loadingRunnable, 100)
    }

    fun onRefreshComplete() {
        refreshing = false
        binding.indicator.removeCallbacks(loadingRunnable)
        state = STATE_FINISHED
        binding.indicator.getAnimationView()?.let {
            it.clearAnimation()
            it.visibility = VISIBLE
        }
    }

    /**
     * Uses an exact float comparison, so it is true only while confirmed and when the last offset
     * equals the threshold, e.g. 200f.
     */
    fun isAtThreshold() = state == STATE_CONFIRMED && dragOffset == mDragDistanceThreshold.toFloat()

    fun attachTo(parent: ViewGroup?, params: ViewGroup.LayoutParams) {
        parent?.addView(this, params)
    }

    fun onDrag(offset: Float) {
        dragOffset = offset
        // The offset and translation update even when confirmed. The state logic below is skipped
        // in that case.
        if (mCanTranslation) translationY = mDragDistanceRatio * offset

        if (state == STATE_CONFIRMED) return

        // An offset at or below 0 resets the state to NORMAL and the indicator to 270° with zero
        // progress. This also clears FINISHED.
        if (offset <= 0) {
            headerShown = false
            state = STATE_NORMAL
            binding.indicator.getAnimationView()?.apply {
                visibility = VISIBLE
                rotation = 270f
                if (s()) x()
                setProgress(0.0f)
            }
        } else {
            headerShown = true
        }

        if (state == STATE_NORMAL) {
            if (offset > mDistanceBeginAnimation) {
                // Maps the offset between the two distances to 0..1 and 270°..360°. With 100 and
                // 200 px, an offset of 150 gives progress 0.5 and rotation 315°.
                val progress = (offset - mDistanceBeginAnimation) / (mDragDistanceThreshold - mDistanceBeginAnimation)
                val rotation = 270f + 90f * progress.coerceAtMost(1.0f).coerceAtLeast(0.0f)
                val animationView = binding.indicator.getAnimationView()
                if (animationView != null && !animationView.s()) animationView.rotation = rotation
            }
            if (offset >= mDragDistanceThreshold) {
                state = STATE_READY
                performHaptic()
                binding.indicator.visibility = VISIBLE
            }
        }

        if (state == STATE_READY) {
            val animationView = binding.indicator.getAnimationView()
            // Past the threshold the indicator turns half a degree per pixel, so offset 260 with
            // threshold 200 gives 30°. Dropping to the threshold or below returns to NORMAL.
            animationView?.rotation = (offset - mDragDistanceThreshold) / 2
            if (offset <= mDragDistanceThreshold) {
                state = STATE_NORMAL
                binding.indicator.visibility = VISIBLE
            }
        }
    }

    fun isHeaderShown() = headerShown

    fun isRefreshing() = refreshing

    private fun performHaptic() {
        // Chooses one of two feedback constants depending on whether the device is reported as
        // strong-haptic.
        if (useStrongHaptic) performHapticFeedback(302) else performHapticFeedback(301)
    }

    fun setDragDistanceRatio(ratio: Float) {
        mDragDistanceRatio = ratio
    }
}
