/*
 * Queues RecyclerView item removals, moves, changes and additions, then plays them as view
 * property animations. Additions fade in while sliding horizontally to their resting place, and
 * removals fade out while sliding off the other way. The animate callbacks set each view's start
 * state and record it in a pending list. runPendingAnimations moves the pending entries into batch
 * lists: removals start at once, while moves, changes and additions run after delays. Each run
 * method tracks its holder in a running list until its end listener fires, and the end methods
 * snap views to their final state and send finish callbacks for work that is cut short.
 */
package app.animation2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import interpolator.FadeInterpolator as AddCurveInterpolator
import animation.CurveInterpolator
import com.velvatra.common.MyApplication
import darkmode.DarkModeChecker

@Suppress("SpellCheckingInspection")
open class FadeSlideItemAnimator : SimpleItemAnimator() {

    /**
     * When true, additions and removals run with zero duration but still send their start and
     * finish callbacks; moves and changes keep their normal durations.
     */
    @JvmField
    var skipAnimations = false
    /**
     * Asked only by runRemoveAnimation, once for each removal as it starts; null means no extra
     * skipping.
     */
    var skipChecker: AnimationSkipCheck? = null

    /**
     * When true, endAnimation throws IllegalStateException if a holder is still in a running list
     * after its animation was cancelled; otherwise the leftover entry is dropped without a sign.
     */
    var strictMode = false

    /**
     * Filled lazily by prepareForAnimation and set on every holder's animator; add and remove
     * animations then replace it with their own curves.
     */
    var interpolator: TimeInterpolator? = null

    // 配置：true=从右侧滑入，false=从左侧滑入
    var slideFromRight = true
    /**
     * Only the first addition batch that has no removals, moves or changes before it runs at once;
     * later batches of that kind wait 100 or 150 ms.
     */
    private var isFirstRun = true

    private val animationsAllowed by lazy {
        DarkModeChecker.isDarkMode(MyApplication.appContext)
    }

    companion object {
        /**
         * Used for additions and removals only; moves and changes use the inherited moveDuration
         * and changeDuration.
         */
        private const val DEFAULT_DURATION = 300L
    }

    interface AnimationSkipCheck {
        fun shouldSkip(): Boolean
    }

    /**
     * fromX and fromY already include any translation the view carried when the move was
     * requested.
     */
    class MoveInfo(
        @JvmField
        var holder: RecyclerView.ViewHolder,
        @JvmField
        var fromX: Int,
        @JvmField
        var fromY: Int,
        @JvmField
        var toX: Int,
        @JvmField
        var toY: Int
    )

    /**
     * Each holder is set to null as its side finishes, and removeInfosForItem drops the entry once
     * both sides are null.
     */
    class ChangeInfo {
        @JvmField
        var oldHolder: RecyclerView.ViewHolder? = null

        @JvmField
        var newHolder: RecyclerView.ViewHolder? = null

        @JvmField
        var fromX = 0

        @JvmField
        var fromY = 0

        @JvmField
        var toX = 0

        @JvmField
        var toY = 0

        constructor(oldHolder: RecyclerView.ViewHolder?, newHolder: RecyclerView.ViewHolder?) {
            this.oldHolder = oldHolder
            this.newHolder = newHolder
        }

        constructor(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int) : this(oldHolder, newHolder) {
            this.fromX = fromX
            this.fromY = fromY
            this.toX = toX
            this.toY = toY
        }

        override fun toString(): String {
            return "ChangeInfo{" +
                    "oldHolder=" + oldHolder +
                    ", newHolder=" + newHolder +
                    ", fromX=" + fromX +
                    ", fromY=" + fromY +
                    ", toX=" + toX +
                    ", toY=" + toY +
                    '}'
        }
    }

    // 待处理列表
    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    /**
     * animate calls fill these lists between layout passes, and runPendingAnimations or the end
     * methods empty them.
     */
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<MoveInfo>()
    private val pendingChanges = ArrayList<ChangeInfo>()

    // 动画批次列表
    private val additionsLists = ArrayList<ArrayList<RecyclerView.ViewHolder>>()
    /**
     * A batch is added when runPendingAnimations schedules it and removed when its runnable starts
     * the animations, so a non-empty list means a batch is still waiting for its delay.
     */
    private val movesLists = ArrayList<ArrayList<MoveInfo>>()
    private val changesLists = ArrayList<ArrayList<ChangeInfo>>()

    // 运行中的动画
    private val addAnimations = ArrayList<RecyclerView.ViewHolder>()
    /**
     * Holds holders whose view animation is in flight; a run method adds each one, and its
     * onAnimationEnd removes it.
     */
    private val moveAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val removeAnimations = ArrayList<RecyclerView.ViewHolder>()
    /**
     * Nullable elements let runChangeAnimation remove changeInfo.oldHolder or newHolder directly.
     */
    private val changeAnimations = ArrayList<RecyclerView.ViewHolder?>()

    /**
     * prepareForAnimation ends any earlier animation first. Then the view is hidden and shifted
     * 270 px right or 70 px left, so runAddAnimation can slide it to 0. Returning true asks
     * RecyclerView to call runPendingAnimations.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        prepareForAnimation(holder)
        holder.itemView.apply {
            alpha = 0f
            translationX = if (slideFromRight) 270f else -70f
        }
        pendingAdditions += holder
        return true
    }

    /**
     * When the same holder shows both states, the change is animated as a plain move.
     */
    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        if (oldHolder === newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY)
        }
        // These values are saved before prepareForAnimation because its endAnimation call resets
        // translation and alpha. Restoring them lets the old view continue from where it was.
        val prevTranslationX = oldHolder.itemView.translationX
        val prevTranslationY = oldHolder.itemView.translationY
        val prevAlpha = oldHolder.itemView.alpha
        prepareForAnimation(oldHolder)
        // Example: fromX 0, toX 100 and a leftover translationX of 20 give deltaX 80, so the new
        // view starts at translationX -80. The float result is truncated by toInt.
        val deltaX = (toX - fromX - prevTranslationX).toInt()
        val deltaY = (toY - fromY - prevTranslationY).toInt()
        oldHolder.itemView.apply {
            translationX = prevTranslationX
            translationY = prevTranslationY
            alpha = prevAlpha
        }
        newHolder?.let {
            prepareForAnimation(it)
            it.itemView.apply {
                translationX = -deltaX.toFloat()
                translationY = -deltaY.toFloat()
                alpha = 0f
            }
        }
        pendingChanges += ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY)
        return true
    }

    /**
     * Example: fromX 50 with translationX 10 gives actualFromX 60; with toX 100, deltaX is 40. The
     * view is set to translationX -40 so it still appears at its old place, and runMoveAnimation
     * slides it to 0.
     */
    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        val actualFromX = fromX + holder.itemView.translationX.toInt()
        val actualFromY = fromY + holder.itemView.translationY.toInt()
        prepareForAnimation(holder)
        val deltaX = toX - actualFromX
        val deltaY = toY - actualFromY
        // With no distance to cover, the move finishes at once, and false tells RecyclerView that
        // nothing was scheduled for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        if (deltaX != 0) view.translationX = -deltaX.toFloat()
        if (deltaY != 0) view.translationY = -deltaY.toFloat()
        pendingMoves += MoveInfo(holder, actualFromX, actualFromY, toX, toY)
        return true
    }

    /**
     * Removals start from the resting state: fully opaque and unshifted.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        prepareForAnimation(holder)
        holder.itemView.apply {
            alpha = 1f
            translationX = 0f
        }
        pendingRemovals += holder
        return true
    }

    /**
     * Both chains below configure the same ViewPropertyAnimator, so the fade and the slide run
     * together under one duration. The listener is attached once, on the second chain.
     */
    fun runAddAnimation(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        val animation = view.animate()
        addAnimations += holder

        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                dispatchAddStarting(holder)
            }

            // Cancelling a ViewPropertyAnimator calls onAnimationCancel and then onAnimationEnd.
            // This step only snaps the view into place, and the end callback does the bookkeeping.
            override fun onAnimationCancel(animator: Animator) {
                view.apply {
                    translationX = 0f
                    alpha = 1f
                }
            }

            override fun onAnimationEnd(animator: Animator) {
                view.alpha = 1f
                // The listener is cleared so later animations on the same recycled view do not
                // report for this holder again.
                animation.setListener(null)
                dispatchAddFinished(holder)
                addAnimations -= holder
                dispatchFinishedIfDone()
            }
        }

        // A zero duration lets skipped additions finish on the next frame while still calling the
        // listener.
        animation
            .alpha(1f)
            .setInterpolator(AddCurveInterpolator())
            .setDuration(if (skipAnimations) 0L else DEFAULT_DURATION)

        animation
            .translationX(0f)
            .setInterpolator(AddCurveInterpolator())
            .setDuration(if (skipAnimations) 0L else DEFAULT_DURATION)
            .setListener(listener)
            .start()
    }

    /**
     * The old view moves by toX minus fromX and fades out, while the new view moves from the
     * offset set in animateChange back to 0 and fades in, both over changeDuration. Either holder
     * may be null, which drops that half. Each half's end resets its view, reports with oldItem
     * true or false, and leaves changeAnimations.
     */
    fun runChangeAnimation(changeInfo: ChangeInfo) {
        val view = changeInfo.oldHolder?.itemView
        val newView = changeInfo.newHolder?.itemView

        if (view != null) {
            val oldViewAnim = view.animate().setDuration(changeDuration)
            changeInfo.oldHolder?.let { changeAnimations += it }
            oldViewAnim.translationX(changeInfo.toX.toFloat() - changeInfo.fromX)
            oldViewAnim.translationY(changeInfo.toY.toFloat() - changeInfo.fromY)
            oldViewAnim.alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    dispatchChangeStarting(changeInfo.oldHolder, true)
                }

                override fun onAnimationEnd(animator: Animator) {
                    oldViewAnim.setListener(null)
                    view.alpha = 1f
                    view.translationX = 0f
                    view.translationY = 0f
                    dispatchChangeFinished(changeInfo.oldHolder, true)
                    changeAnimations -= changeInfo.oldHolder
                    dispatchFinishedIfDone()
                }
            }).start()
        }

        if (newView != null) {
            val newViewAnimation = newView.animate()
            changeInfo.newHolder?.let { changeAnimations += it }
            newViewAnimation.translationX(0f).translationY(0f).setDuration(changeDuration).alpha(1f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    dispatchChangeStarting(changeInfo.newHolder, false)
                }

                override fun onAnimationEnd(animator: Animator) {
                    newViewAnimation.setListener(null)
                    newView.alpha = 1f
                    newView.translationX = 0f
                    newView.translationY = 0f
                    dispatchChangeFinished(changeInfo.newHolder, false)
                    changeAnimations -= changeInfo.newHolder
                    dispatchFinishedIfDone()
                }
            }).start()
        }
    }

    /**
     * animateMove has already offset the view by the negative delta, so only the axes that moved
     * are animated back to 0.
     */
    fun runMoveAnimation(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int) {
        val view = holder.itemView
        val deltaX = toX - fromX
        val deltaY = toY - fromY
        // view.animate() returns the same animator for a view, so these calls set up the animator
        // started below.
        deltaX.takeIf { it != 0 }?.let { view.animate().translationX(0f) }
        deltaY.takeIf { it != 0 }?.let { view.animate().translationY(0f) }
        val animation = view.animate()
        moveAnimations += holder
        animation.setDuration(moveDuration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                dispatchMoveStarting(holder)
            }

            // Only axes that were animated are snapped to 0; the end callback that follows still
            // sends the finish.
            override fun onAnimationCancel(animator: Animator) {
                deltaX.takeIf { it != 0 }?.let { view.translationX = 0f }
                deltaY.takeIf { it != 0 }?.let { view.translationY = 0f }
            }

            override fun onAnimationEnd(animator: Animator) {
                animation.setListener(null)
                dispatchMoveFinished(holder)
                moveAnimations -= holder
                dispatchFinishedIfDone()
            }
        }).start()
    }

    /**
     * Non-empty payloads let RecyclerView keep the same holder for a change, which animateChange
     * then treats as a move.
     */
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>): Boolean {
        return payloads.isNotEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads)
    }

    /**
     * The slide goes the opposite way from additions: -70 px when slideFromRight, 270 px
     * otherwise.
     */
    open fun runRemoveAnimation(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        // Usually 1, because animateRemove set it; restoring it on end keeps a recycled view from
        // staying invisible.
        val startAlpha = view.alpha // 保存初始alpha
        val animation = view.animate()

        removeAnimations += holder

        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                dispatchRemoveStarting(holder)
            }

            override fun onAnimationEnd(animator: Animator) {
                view.apply {
                    translationX = 0f
                    alpha = startAlpha  // 恢复为动画开始时的alpha值
                }
                animation.setListener(null)
                dispatchRemoveFinished(holder)
                removeAnimations -= holder
                dispatchFinishedIfDone()
            }
        }

        // The checker is asked again for every removal, so its answer can change between items.
        val finalDuration = if (skipAnimations || skipChecker?.shouldSkip() == true) {
            0L
        } else {
            DEFAULT_DURATION
        }

        animation
            .alpha(0f)
            .setInterpolator(CurveInterpolator())
            .setDuration(finalDuration)

        when {
            slideFromRight -> animation
                .translationX(-70f)
                .setInterpolator(CurveInterpolator())
                .setDuration(finalDuration)
                .setListener(listener)
                .start()

            else -> animation
                .translationX(270f)
                .setInterpolator(CurveInterpolator())
                .setDuration(finalDuration)
                .setListener(listener)
                .start()
        }
    }

    /**
     * Each cancel fires end listeners that remove the holder from the list being walked. Going
     * back to front keeps the indices that are still left valid.
     */
    fun cancelAnimations(viewHolders: List<RecyclerView.ViewHolder?>) {
        for (i in viewHolders.indices.reversed()) {
            viewHolders[i]?.itemView?.animate()?.cancel()
        }
    }

    /**
     * Called after each single animation ends, so only the last one to finish reports that all
     * animations are done.
     */
    fun dispatchFinishedIfDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished()
        }
    }

    /**
     * Cancelling first fires the end listeners of any running animation for this holder. The
     * pending and batch entries are then flushed, and the view is snapped to its end state.
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        val view = item.itemView
        view.animate().cancel()

        // 处理待移动的动画
        for (i in pendingMoves.indices.reversed()) {
            val moveInfo = pendingMoves[i]
            if (moveInfo.holder == item) {
                view.apply {
                    translationY = 0f
                    translationX = 0f
                }
                dispatchMoveFinished(item)
                pendingMoves.removeAt(i)
            }
        }

        // 移除待处理的更改
        removeInfosForItem(pendingChanges, item)

        // 移除待处理的删除动画
        if (pendingRemovals.remove(item)) {
            view.apply {
                translationX = 0f
                alpha = 1f
            }
            dispatchRemoveFinished(item)
        }

        // 移除待处理的添加
        if (pendingAdditions.remove(item)) {
            view.apply {
                translationX = 0f
                alpha = 1f
            }
            dispatchAddFinished(item)
        }

        // 处理更改列表
        for (i in changesLists.indices.reversed()) {
            val changes = changesLists[i]
            removeInfosForItem(changes, item)
            // Empty batches are dropped so isRunning can become false.
            if (changes.isEmpty()) changesLists.removeAt(i)
        }

        // 处理移动列表
        for (i in movesLists.indices.reversed()) {
            val moves = movesLists[i]
            var j = moves.size - 1
            while (j >= 0) {
                val moveInfo = moves[j]
                if (moveInfo.holder == item) {
                    view.apply {
                        translationY = 0f
                        translationX = 0f
                    }
                    dispatchMoveFinished(item)
                    moves.removeAt(j)
                    // Only the first match in each batch is handled, because the loop breaks after
                    // it.
                    if (moves.isEmpty()) movesLists.removeAt(i)
                    break
                }
                j--
            }
        }

        // 处理添加列表
        for (i in additionsLists.indices.reversed()) {
            val additions = additionsLists[i]
            if (additions.remove(item)) {
                view.apply {
                    translationX = 0f
                    alpha = 1f
                }
                dispatchAddFinished(item)
                if (additions.isEmpty()) additionsLists.removeAt(i)
            }
        }

        // 检查动画列表是否已移除该动画
        val dummyRemoved = removeAnimations.remove(item)
        if (dummyRemoved && strictMode) {
            throw IllegalStateException("after animation is cancelled, item should not be in mRemoveAnimations list")
        }

        val removed = addAnimations.remove(item)
        if (removed && strictMode) {
            throw IllegalStateException("after animation is cancelled, item should not be in mAddAnimations list")
        }

        val removed3 = changeAnimations.remove(item)
        if (removed3 && strictMode) {
            throw IllegalStateException("after animation is cancelled, item should not be in mChangeAnimations list")
        }

        val removed4 = moveAnimations.remove(item)
        if (removed4 && strictMode) {
            throw IllegalStateException("after animation is cancelled, item should not be in mMoveAnimations list")
        }
        dispatchFinishedIfDone()
    }

    /**
     * endChangeForItem clears the matching side and sends its finish. An entry is removed only
     * once both sides are null. Example: ending old holder A of an A-to-B change keeps the entry
     * for B; ending B later removes it.
     */
    open fun removeInfosForItem(infoList: MutableList<ChangeInfo>, item: RecyclerView.ViewHolder) {
        for (i in infoList.indices.reversed()) {
            val changeInfo = infoList[i]
            if (endChangeForItem(changeInfo, item) && changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                infoList.remove(changeInfo)
            }
        }
    }

    /**
     * The pending lists are flushed first, sending per-item finishes. Batches and running
     * animations are handled only if something is still scheduled or in flight.
     */
    override fun endAnimations() {
        // 处理待移动的动画
        for (i in pendingMoves.indices.reversed()) {
            val pendingMove = pendingMoves[i]
            val view = pendingMove.holder.itemView
            view.apply {
                translationY = 0f
                translationX = 0f
            }
            dispatchMoveFinished(pendingMove.holder)
            pendingMoves.removeAt(i)
        }

        // 处理待移除的动画
        for (i in pendingRemovals.indices.reversed()) {
            // Pending removals never started, so their views keep the opaque, unshifted state from
            // animateRemove.
            val holder = pendingRemovals[i]
            dispatchRemoveFinished(holder)
            pendingRemovals.removeAt(i)
        }

        // 处理待添加的动画
        for (i in pendingAdditions.indices.reversed()) {
            val addHolder = pendingAdditions[i]
            addHolder.itemView.apply {
                alpha = 1f
                translationX = 0f
            }
            dispatchAddFinished(addHolder)
            pendingAdditions.removeAt(i)
        }

        // 处理待更改的动画
        for (i in pendingChanges.indices.reversed()) {
            // endChangeAnimation ends both sides of each entry, and the list is then cleared in
            // one step.
            endChangeAnimation(pendingChanges[i])
        }
        pendingChanges.clear()

        if (!isRunning()) {
            return
        }

        // 处理移动列表
        for (i in movesLists.indices.reversed()) {
            val list = movesLists[i]
            for (j in list.indices.reversed()) {
                val moveInfo = list[j]
                val view = moveInfo.holder.itemView
                view.apply {
                    translationY = 0f
                    translationX = 0f
                }
                dispatchMoveFinished(moveInfo.holder)
                list.removeAt(j)
                if (list.isEmpty()) {
                    // The list is removed from the batches by identity once its last entry is
                    // finished.
                    movesLists.remove(list)
                }
            }
        }

        // 处理添加列表
        for (i in additionsLists.indices.reversed()) {
            val list2 = additionsLists[i]
            for (j in list2.indices.reversed()) {
                val holder = list2[j]
                holder.itemView.apply {
                    translationX = 0f
                    alpha = 1f
                }
                dispatchAddFinished(holder)
                list2.removeAt(j)
                if (list2.isEmpty()) {
                    additionsLists.remove(list2)
                }
            }
        }

        // 处理更改列表
        for (i in changesLists.indices.reversed()) {
            val list3 = changesLists[i]
            for (j in list3.indices.reversed()) {
                endChangeAnimation(list3[j])
                list3.removeAt(j)
                if (list3.isEmpty()) {
                    changesLists.remove(list3)
                }
            }
        }

        // 取消动画列表
        cancelAnimations(removeAnimations)
        cancelAnimations(moveAnimations)
        cancelAnimations(addAnimations)
        cancelAnimations(changeAnimations)
        dispatchAnimationsFinished()
    }

    open fun endChangeAnimation(changeInfo: ChangeInfo) {
        changeInfo.oldHolder?.let { endChangeForItem(changeInfo, it) }
        changeInfo.newHolder?.let { endChangeForItem(changeInfo, it) }
    }

    /**
     * The new side is checked first. An item that is neither side returns false and leaves the
     * entry untouched. oldItem tells the listener which side finished.
     */
    open fun endChangeForItem(changeInfo: ChangeInfo, item: RecyclerView.ViewHolder): Boolean {
        var oldItem = false
        if (changeInfo.newHolder === item) {
            changeInfo.newHolder = null
        } else {
            if (changeInfo.oldHolder !== item) {
                return false
            }
            changeInfo.oldHolder = null
            oldItem = true
        }
        item.itemView.alpha = 1f
        item.itemView.translationX = 0f
        item.itemView.translationY = 0f
        dispatchChangeFinished(item, oldItem)
        return true
    }

    /**
     * Every animate call runs this before setting start values, because endAnimation snaps views
     * to their final state and would overwrite them.
     */
    open fun prepareForAnimation(holder: RecyclerView.ViewHolder) {
        if (interpolator == null) {
            interpolator = ValueAnimator().interpolator
        }
        holder.itemView.animate().setInterpolator(interpolator)
        endAnimation(holder)
    }

    /**
     * Stays true while any pending, batch or running list holds an entry, including batches still
     * waiting for their delay.
     */
    override fun isRunning(): Boolean {
        return !pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty() || !pendingRemovals.isEmpty()
                || !moveAnimations.isEmpty() || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || !changeAnimations.isEmpty()
                || !movesLists.isEmpty() || !additionsLists.isEmpty() || !changesLists.isEmpty()
    }

    fun clearSkipChecker() {
        skipChecker = null
    }

    /**
     * Removals start at once. Moves and changes wait removeDuration when there are removals.
     * Additions wait for the removals plus the longer of the moves and changes. Example: with
     * removeDuration 120, moveDuration 250 and no changes, additions start after 370 ms.
     */
    override fun runPendingAnimations() {
        val hasRemovals = !pendingRemovals.isEmpty()
        val hasMoves = !pendingMoves.isEmpty()
        val hasChanges = !pendingChanges.isEmpty()
        val hasAdditions = !pendingAdditions.isEmpty()

        if (!hasRemovals && !hasMoves && !hasAdditions && !hasChanges) {
            return
        }

        // 处理删除动画
        for (holder in pendingRemovals) {
            runRemoveAnimation(holder)
        }
        pendingRemovals.clear()

        // 处理移动动画
        if (hasMoves) {
            // The batch is copied so new animate calls can refill pendingMoves while this batch
            // waits.
            val moves = ArrayList<MoveInfo>()
            moves.addAll(pendingMoves)
            movesLists.add(moves)
            pendingMoves.clear()

            val mover = Runnable {
                for (i in moves) {
                    runMoveAnimation(i.holder, i.fromX, i.fromY, i.toX, i.toY)
                }
                moves.clear()
                movesLists.remove(moves)
            }

            if (hasRemovals) {
                val randomView = moves[0].holder.itemView
                // The first moved view is only used to post the runnable, which then runs on an
                // animation frame after the delay.
                ViewCompat.postOnAnimationDelayed(randomView, mover, removeDuration)
            } else {
                mover.run()
            }
        }

        // 处理更改动画
        if (hasChanges) {
            val changes = ArrayList<ChangeInfo>()
            changes.addAll(pendingChanges)
            changesLists.add(changes)
            pendingChanges.clear()

            // After starting its animations, the runnable empties its batch and removes it from
            // changesLists, so isRunning then depends on the running lists.
            val changer = Runnable {
                for (change in changes) {
                    runChangeAnimation(change)
                }
                changes.clear()
                changesLists.remove(changes)
            }

            if (hasRemovals) {
                val oldHolder = changes[0].oldHolder
                oldHolder?.itemView?.let {
                    ViewCompat.postOnAnimationDelayed(it, changer, removeDuration)
                }
            } else {
                changer.run()
            }
        }

        // 处理添加动画
        if (hasAdditions) {
            val additions = ArrayList<RecyclerView.ViewHolder>()
            additions.addAll(pendingAdditions)
            additionsLists.add(additions)
            pendingAdditions.clear()

            val adder = Runnable {
                for (holder in additions) {
                    runAddAnimation(holder)
                }
                additions.clear()
                additionsLists.remove(additions)
            }

            if (hasRemovals || hasMoves || hasChanges) {
                val removeDelay = if (hasRemovals) removeDuration else 0L
                val moveDelay = if (hasMoves) moveDuration else 0L
                val changeDelay = if (hasChanges) changeDuration else 0L
                // Moves and changes run in parallel after the removals, so only the longer of the
                // two counts.
                val totalDelay = removeDelay + Math.max(moveDelay, changeDelay)
                val firstView = additions[0].itemView
                ViewCompat.postOnAnimationDelayed(firstView, adder, totalDelay)
            } else {
                // 首批添加动画立即执行，之后的批次延迟执行
                if (isFirstRun) {
                    isFirstRun = false
                    adder.run()
                } else {
                    // The later-batch delay depends on the slide direction: 100 ms from the right
                    // and 150 ms from the left.
                    val batchDelay = if (slideFromRight) 100L else 150L
                    val firstView = additions[0].itemView
                    ViewCompat.postOnAnimationDelayed(firstView, adder, batchDelay)
                }
            }
        }
    }
}
