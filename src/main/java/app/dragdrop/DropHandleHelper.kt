/*
 * Tracks which tagged view a drag is over and, once the drag has rested on one item target for
 * 1400 ms, runs an action chosen by that target's DropTag type. Each call to handleDrag stores the
 * flags and root view that later steps read. It then searches the view tree twice: once for an
 * item-level target and once for a fragment-level one. When the item target changes, it cancels
 * the old delayed action, posts a new one on the main looper, and fires the exit callback and then
 * the enter callback. reset clears the hover and fragment state but leaves any posted action in
 * place.
 */
package app.dragdrop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.loader.ActionCallback
import com.velvatra.common.ColorResources
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.WindowUtils

class DropHandleHelper {
    /**
     * The item target found by the last handleDrag call, compared by reference to detect a change.
     */
    var hoveredView: View? = null
        private set
    var itemDropTag: DropTag? = null
        private set
    var fragmentDropTag: DropTag? = null
        private set

    private var fragmentView: View? = null
    private var rootView: View? = null
    private var ignoreToolbarDrops = false
    private var dropEnabled = false
    /**
     * Holds only the most recently posted action, so cancelPendingDrop can remove only that one.
     */
    private var pendingRunnable: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    var onEnterCallback: (View?, DropTag?) -> Unit = { _, _ -> }
    var onExitCallback: (View?, DropTag?) -> Unit = { _, _ -> }

    /**
     * These types count as item targets; the fragment types are searched separately.
     */
    private val acceptedDropTypes = hashSetOf(
        DropTag.Type.ITEM_VIEW_FOLDER, DropTag.Type.ITEM_VIEW,
        DropTag.Type.TOOLBAR_MENU, DropTag.Type.ITEM_VIEW_PROHIBIT,
        DropTag.Type.TOOLBAR_MENU_BACK, DropTag.Type.RECENT_TAB,
        DropTag.Type.MAIN_TAB
    )

    fun handleDrag(
        rootView: View?, parentView: View?, event: DragEvent?,
        activity: Activity?, ignoreToolbarDrops: Boolean,
        dropEnabled: Boolean
    ): Boolean {
        this.ignoreToolbarDrops = ignoreToolbarDrops
        this.dropEnabled = dropEnabled
        this.rootView = rootView

        // A null event becomes (0,0), which after the root offset tests the root's top-left
        // corner.
        val rawX = event?.x ?: 0f
        val rawY = event?.y ?: 0f

        val newView = findDropTarget(rawX, rawY, parentView, acceptedDropTypes)
        // Moving within the same view leaves the 1400 ms timer running, so the action fires only
        // after the drag stays on one target.
        val viewChanged = hoveredView != newView

        if (viewChanged) {
            // Keeps at most one delayed drop pending, so leaving a target before 1400 ms stops its
            // action.
            cancelPendingDrop()

            val newTag = newView?.tag as? DropTag

            // Runs the drop action once the drag has hovered over the same target long enough
            val runnable = Runnable {
                // When the drag is over no target, newView is null and the posted runnable does
                // nothing.
                if (newView != null) {
                    handleDropAction(newTag, newView, activity)
                }
            }
            pendingRunnable = runnable

            setPressedState(newView, newTag?.type)
            mainHandler.postDelayed(runnable, 1400)

            // Runs before the fields are overwritten, so it gets the old view and tag, which are
            // (null, null) on the first target.
            onExitCallback(hoveredView, itemDropTag)

            hoveredView = newView
            itemDropTag = newView?.tag as? DropTag

            FileLogger.d("DropHandleHelper", "handleDropLocation itemDropTag=$itemDropTag")
            onEnterCallback(hoveredView, itemDropTag)
        } else if (hoveredView == null) {
            itemDropTag = null
        }

        // Runs on every event, whether or not the item target changed, so fragmentDropTag always
        // matches the current position.
        val fragResult = findDropTarget(
            rawX, rawY, parentView,
            hashSetOf(DropTag.Type.FRAGMENT_VIEW, DropTag.Type.MAC_FRAGMENT_VIEW)
        )
        fragmentView = fragResult
        fragmentDropTag = fragResult?.tag as? DropTag

        FileLogger.d("DropHandleHelper", "handleDropLocation fragmentDropTag=$fragmentDropTag")

        return true
    }

    /**
     * Reads ignoreToolbarDrops and dropEnabled as set by the latest handleDrag call, not by the
     * call that posted the action.
     */
    fun handleDropAction(tag: DropTag?, target: View, activity: Activity?) {
        if (tag == null) return
        val isToolbar = tag.type == DropTag.Type.TOOLBAR_MENU ||
                tag.type == DropTag.Type.TOOLBAR_MENU_BACK
        // With ignoreToolbarDrops set, only the two toolbar types get past here; an
        // ITEM_VIEW_FOLDER tag returns.
        if (ignoreToolbarDrops && !isToolbar) return
        when (tag.type) {
            DropTag.Type.ITEM_VIEW_FOLDER -> {
                // The click and path callback wait for the flash to end or be cancelled, and both
                // handlers do the same thing. The flash is 200 ms played three times (repeatCount
                // 2), about 600 ms in all.
                createBackgroundAnimator(target).addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        (activity as? ActionCallback)?.let { callback -> tag.label?.let { callback.onPathSelected(it) } }
                        target.performClick()
                        super.onAnimationEnd(animation)
                    }
                    override fun onAnimationCancel(animation: Animator) {
                        (activity as? ActionCallback)?.let { callback -> tag.label?.let { callback.onPathSelected(it) } }
                        target.performClick()
                        super.onAnimationCancel(animation)
                    }
                })
            }

            // A disabled ITEM_VIEW does nothing at all.
            DropTag.Type.ITEM_VIEW -> if (tag.isEnabled) {
                target.performClick()
                dispatchDrop(tag, target, activity)
            }

            DropTag.Type.TOOLBAR_MENU -> {
                simulateClick(target)
                dispatchDrop(tag, target, activity)
            }

            DropTag.Type.TOOLBAR_MENU_BACK -> {
                simulateClick(target)
                // With hoveredView cleared, the next handleDrag over the same back button counts
                // as a change and posts a new action, so holding the drag there keeps going back
                // every 1400 ms.
                hoveredView = null
                dispatchDrop(tag, target, activity)
            }

            DropTag.Type.RECENT_TAB -> {
                target.performClick()
                dispatchDrop(tag, target, activity)
            }

            DropTag.Type.MAIN_TAB -> {
                target.performClick()
                dispatchDrop(tag, target, activity)
            }

            else -> {}
        }
    }

    private fun setPressedState(view: View?, type: DropTag.Type?) {
        when (type) {
            DropTag.Type.TOOLBAR_MENU, DropTag.Type.TOOLBAR_MENU_BACK -> {
                view?.isPressed = true
                view?.refreshDrawableState()
            }
            else -> {}
        }
    }

    /**
     * Clears the pressed look set by setPressedState before clicking.
     */
    private fun simulateClick(view: View) {
        view.isPressed = false
        view.refreshDrawableState()
        view.performClick()
    }

    /**
     * Example: root at screen (0,100) and event y=50 gives adjustedY 150. A view at y=120 with
     * height 40 covers 120 to 160, so it is hit.
     */
    private fun hitTestDropTarget(
        rawX: Float, rawY: Float, view: View?,
        acceptedTypes: HashSet<DropTag.Type>
    ): Boolean {
        view ?: return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rootLocation = IntArray(2)
        rootView?.getLocationOnScreen(rootLocation)

        val viewX = location[0]
        val viewY = location[1]

        val tag = view.tag
        // Drag event coordinates are relative to the root view; convert them to screen coordinates
        val adjustedX = rawX + (rootLocation[0])
        val adjustedY = rawY + (rootLocation[1])

        // Edges are inclusive, so a point exactly on the right or bottom edge still hits.
        val isHit = adjustedX >= viewX && adjustedX <= viewX + view.width &&
                adjustedY >= viewY && adjustedY <= viewY + view.height

        return tag is DropTag && acceptedTypes.contains(tag.type) && isVisibleInParent(view) && isHit
    }

    /**
     * Searches depth-first in pre-order, so a matching parent beats its children, and the first
     * matching sibling by index wins even if a later one is drawn on top.
     */
    private fun findDropTarget(
        rawX: Float, rawY: Float, view: View?,
        acceptedTypes: HashSet<DropTag.Type>
    ): View? {
        if (hitTestDropTarget(rawX, rawY, view, acceptedTypes)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val result = findDropTarget(rawX, rawY, view.getChildAt(i), acceptedTypes)
                if (result != null) return result
            }
        }
        return null
    }

    /**
     * Checks only vertical overlap: the view's bottom must be at or below the parent's top
     * padding, and its top must not pass the parent's visible bottom minus its bottom padding. A
     * parent that is not a View fails.
     */
    private fun isVisibleInParent(view: View): Boolean {
        if (view.visibility == View.GONE || view.visibility == View.INVISIBLE ||
            view.width <= 0 || view.height <= 0
        ) return false
        val parent = view.parent as? View ?: return false
        val parentRect = Rect()
        parent.getLocalVisibleRect(parentRect)
        return view.bottom >= parent.paddingTop && view.top <= parentRect.bottom - parent.paddingBottom
    }

    /**
     * The field is not cleared; removing a runnable that has already run has no effect.
     */
    fun cancelPendingDrop() {
        pendingRunnable?.let { mainHandler.removeCallbacks(it) }
    }

    fun reset() {
        hoveredView = null
        itemDropTag = null
        fragmentView = null
        fragmentDropTag = null
    }

    /**
     * Only calls onExitCallback, and only when drops are disabled or the screen is small;
     * otherwise it does nothing.
     */
    private fun dispatchDrop(tag: DropTag, view: View, activity: Activity?) {
        if (!dropEnabled || (activity != null && WindowUtils.isSmallScreen(activity))) {
            onExitCallback(view, tag)
        }
    }

    /**
     * Starts at once and, on end or cancel, leaves the background transparent rather than
     * restoring its earlier background.
     */
    private fun createBackgroundAnimator(view: View): ValueAnimator {
        val colorFrom = ContextCompat.getColor(view.context, ColorResources.black_8_percent)
        val colorTo = ContextCompat.getColor(view.context, ColorResources.drag_shadow_item_whole_shadow_color)
        return ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo).apply {
            duration = 200L
            repeatCount = 2
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { animator ->
                view.setBackgroundColor(animator.animatedValue as Int)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) { view.setBackgroundColor(Color.TRANSPARENT) }
                override fun onAnimationCancel(animation: Animator) { view.setBackgroundColor(Color.TRANSPARENT) }
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }
}
